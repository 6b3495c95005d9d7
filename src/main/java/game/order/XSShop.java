/*
 * Builds and runs a shop screen that lists every entry of DRemberValue.goods_old as a column of
 * sprites and a buy button. Init creates, for each index, a white panel, an item image, a status
 * overlay, a tip background, tip text and price text, plus a header bar, title image and close
 * button, all fading in from zero opacity over 30 frames. Each frame, update either leaves on the
 * back key or touch-down flag, or runs the buttons. Leaving disposes every sprite, then sets
 * XVal.scene to a new XSGame. Init must run before update or dispose, since it creates the arrays
 * they walk.
 */
package game.order;

import android.app.Activity;
import android.graphics.Paint;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

public class XSShop extends SBase {
	/**
	 * Starts at 2 but Init replaces it with the size of goods_old; it sizes every per-item array
	 * below, and index i in each array belongs to goods_old entry i.
	 */
	private int goodsnum=2;
	private XSprite mainzeBack;
	private XSprite[] goodsBack;
	private XSprite[] goodImg;
	private XSprite[] goodStatus;
	private XSprite[] goodTipBack;
	private XSprite[] goodtip;
	private XSprite[] goodP;
	private XSprite blackTitle;
	private XSprite shop;
	private XButton back;
	private XButton[] orders;
	/**
	 * 返回游戏
	 */
	private void cmdClose() {
		// Sprites are released before the new scene is assigned; dispose nulls each reference so
		// nothing stale is touched after the switch.
		dispose();// 场景销毁
		XVal.scene = new XSGame();// 返回到游戏主界面SCENE
	}
	
	//绘制商品描述信息，字符"n"表示换行
	private void drawGoodTips(XSprite tpsp,String str,int x,int y,int tw,XColor c){
		// Draws one character at a time, advancing x by the width that a 20-pixel Paint measures,
		// so the spacing matches the size passed to drawText.
		float FontSize=20;
		int inity=y;
		Paint paint = new Paint();
		paint.setTextSize(FontSize);
		for(int i=0;i<str.length();i++){
			String tmp=str.substring(i, i+1);
			// The letter n starts a new line: x resets to 20, not to the passed x, and y becomes
			// start y plus current y plus tw. With y=11 and tw=20, the first break gives 42 and
			// the second gives 73.
			if(tmp.equals("n")){
				x=20;
				y=inity+y+tw;
			}else{
				tpsp.drawText(tmp, x, y, c, FontSize, 0, c);
				x+=paint.measureText(tmp);
				// Pushes each drawn character to the sprite's bitmap before the next one is drawn.
				tpsp.updateBitmap();
			}
		}
	}
	private void getGoodInfo(){
	}
	//设置购买按钮
	private XButton setButton(int i,int x,int y){
		// Uses the same image for both button states; z 10050 puts it above the tip and price
		// sprites at 10045.
		XButton ob = new XButton(
				XBitmap.ABitmap("goods/buy.png"),
				XBitmap.ABitmap("goods/buy.png"),
				"",
				null, false,
				false, XGameValue.data.System.textType,
				XGameValue.data.System.teShadowColor);
		ob.setX(x);// 设置按钮X坐标
		ob.setY(y);
		ob.setZ(10000 + 50); 
		ob.setVisible(true);
		return ob;
	}
	private void updateBotton() {
		if (orders!=null) {
			for(int i=0;i<orders.length;i++){
				if (orders[i]!=null) {
					orders[i].update();// 按钮更新
					// A click plays the sound and returns at once, so later buttons and the close
					// button are not updated in that frame.
					if (orders[i].isClick()) {
						XGameValue.data.System.SEClick.Play();
						return;
					} else{
						// Checked every frame for each unclicked button; an open item gets the
						// open image and its buy button is hidden. goods_old must still hold at
						// least as many entries as orders.
						if (DRemberValue.goods_old.get(i).isOpen) {
							goodStatus[i].setBitmap(XBitmap.ABitmap("goods/open.png"));
							orders[i].setVisible(false);
						}
					}
				}
			}
		}
		// The close button is only updated and tested while its back field is set.
		if (back.back != null) {
			back.update();
			if (back.isClick()) {
				XGameValue.data.System.SEClick.Play();
				cmdClose();
			}
		}
	}
	@Override
	public void Init() {
		 ((Activity) XVal.context).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            }
	        });
		// Every array below is sized from this count; zero entries leaves the screen with only the
		// header, background and close button.
		goodsnum=DRemberValue.goods_old.size();
		getGoodInfo();
		blackTitle=new XSprite(XVal.GWidth,60,new XColor(31,34,39));
		blackTitle.x=0;
		blackTitle.y=0;
		blackTitle.setZ(10000);
		blackTitle.opacity=0;
		// Starts fully transparent and fades to full opacity over 30 frames; every sprite here
		// does the same.
		blackTitle.fadeTo(1, 30);
		shop=new XSprite(XBitmap.ABitmap("system/shop2.png"));
		shop.x=(410);
		shop.y=(5);
		shop.setZ(10000+1);
		shop.opacity=0;
		shop.fadeTo(1, 30);
		
		// Full-screen light backdrop that shares z 10000 with the header bar.
		mainzeBack=new XSprite(XVal.GWidth,XVal.GHeight,new XColor(233,236,243));
		mainzeBack.setZ(10000);
		mainzeBack.x=0;
		mainzeBack.y=0;
		mainzeBack.opacity=0;
		mainzeBack.fadeTo(1, 30);
		goodsBack=new XSprite[goodsnum];
		goodImg=new XSprite[goodsnum];
		goodStatus=new XSprite[goodsnum];
		goodTipBack=new XSprite[goodsnum];
		goodtip=new XSprite[goodsnum];
		goodP=new XSprite[goodsnum];
		orders=new XButton[goodsnum];
		// Column x is i*300 plus (i+1) times a gap: 15 for three items, 120 for two, 330
		// otherwise. Three gives 15, 330 and 645; two gives 120 and 540. The same formula places
		// every per-item sprite and button below.
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				XSprite tmpg=new XSprite(300,400,new XColor(255,255,255));
				tmpg.x=(i*300+(i+1)*15);
				tmpg.y=(100);
				tmpg.setZ(10000+5);
				tmpg.opacity=0;
				tmpg.fadeTo(1, 30);
				goodsBack[i]=tmpg;
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				XSprite tmpg=new XSprite(300,400,new XColor(255,255,255));
				tmpg.x=(i*300+(i+1)*120);
				tmpg.y=(100);
				tmpg.setZ(10000+5);
				tmpg.opacity=0;
				tmpg.fadeTo(1, 30);
				goodsBack[i]=tmpg;
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				XSprite tmpg=new XSprite(300,400,new XColor(255,255,255));
				tmpg.x=(i*300+(i+1)*330);
				tmpg.y=(100);
				tmpg.setZ(10000+5);
				tmpg.opacity=0;
				tmpg.fadeTo(1, 30);
				goodsBack[i]=tmpg;
			}
		}
		
		
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				// Image files are picked by index, so goods/good0.png belongs to the first entry
				// of goods_old.
				String goodI="goods/good"+i+".png";
				XSprite MgoodImg=new XSprite(XBitmap.ABitmap(goodI));
				MgoodImg.x=(i*300+(i+1)*15);
				MgoodImg.y=(100);
				MgoodImg.setZ(10000+15);
				MgoodImg.opacity=0;
				MgoodImg.fadeTo(1, 30);
				goodImg[i]=MgoodImg;
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				String goodI="goods/good"+i+".png";
				XSprite MgoodImg=new XSprite(XBitmap.ABitmap(goodI));
				MgoodImg.x=(i*300+(i+1)*120);
				MgoodImg.y=(100);
				MgoodImg.setZ(10000+15);
				MgoodImg.opacity=0;
				MgoodImg.fadeTo(1, 30);
				goodImg[i]=MgoodImg;
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				String goodI="goods/good"+i+".png";
				XSprite MgoodImg=new XSprite(XBitmap.ABitmap(goodI));
				MgoodImg.x=(i*300+(i+1)*330);
				MgoodImg.y=(100);
				MgoodImg.setZ(10000+15);
				MgoodImg.opacity=0;
				MgoodImg.fadeTo(1, 30);
				goodImg[i]=MgoodImg;
			}
		}
		
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				// Every item starts with the close image; updateBotton swaps in the open image
				// once the entry's isOpen is set.
				XSprite MgoodStatus=new XSprite(XBitmap.ABitmap("goods/close.png"));
				MgoodStatus.x=(i*300+(i+1)*15);
				MgoodStatus.y=(100);
				MgoodStatus.setZ(10000+25);
				MgoodStatus.opacity=0;
				MgoodStatus.fadeTo(1, 30);
				goodStatus[i]=MgoodStatus;
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodStatus=new XSprite(XBitmap.ABitmap("goods/close.png"));
				MgoodStatus.x=(i*300+(i+1)*120);
				MgoodStatus.y=(100);
				MgoodStatus.setZ(10000+25);
				MgoodStatus.opacity=0;
				MgoodStatus.fadeTo(1, 30);
				goodStatus[i]=MgoodStatus;
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodStatus=new XSprite(XBitmap.ABitmap("goods/close.png"));
				MgoodStatus.x=(i*300+(i+1)*330);
				MgoodStatus.y=(100);
				MgoodStatus.setZ(10000+25);
				MgoodStatus.opacity=0;
				MgoodStatus.fadeTo(1, 30);
				goodStatus[i]=MgoodStatus;
			}
		}
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodTipBack=new XSprite(XBitmap.ABitmap("goods/good_tip_bg.png"));
				MgoodTipBack.x=(i*300+(i+1)*15);
				MgoodTipBack.y=(325);
				MgoodTipBack.setZ(10000+35);
				MgoodTipBack.opacity=0;
				MgoodTipBack.fadeTo(1, 30);
				goodTipBack[i]=MgoodTipBack;
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodTipBack=new XSprite(XBitmap.ABitmap("goods/good_tip_bg.png"));
				MgoodTipBack.x=(i*300+(i+1)*120);
				MgoodTipBack.y=(325);
				MgoodTipBack.setZ(10000+35);
				MgoodTipBack.opacity=0;
				MgoodTipBack.fadeTo(1, 30);
				goodTipBack[i]=MgoodTipBack;
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodTipBack=new XSprite(XBitmap.ABitmap("goods/good_tip_bg.png"));
				MgoodTipBack.x=(i*300+(i+1)*330);
				MgoodTipBack.y=(325);
				MgoodTipBack.setZ(10000+35);
				MgoodTipBack.opacity=0;
				MgoodTipBack.fadeTo(1, 30);
				goodTipBack[i]=MgoodTipBack;
			}
		}
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodTip=new XSprite(XBitmap.CBitmap(300, 75));
				MgoodTip.x=(i*300+(i+1)*15);
				MgoodTip.y=(325);
				MgoodTip.setZ(10000+45);
				MgoodTip.opacity=0;
				MgoodTip.fadeTo(1, 30);
				// Tip text is drawn into a 300x75 bitmap starting at (20, 11), so text that breaks
				// past the second line falls outside it.
				drawGoodTips(MgoodTip, DRemberValue.goods_old.get(i).goodTps, 20, 11, 20, new XColor(255,255,255));
				goodtip[i]=MgoodTip;
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodTip=new XSprite(XBitmap.CBitmap(300, 75));
				MgoodTip.x=(i*300+(i+1)*120);
				MgoodTip.y=(325);
				MgoodTip.setZ(10000+45);
				MgoodTip.opacity=0;
				MgoodTip.fadeTo(1, 30);
				drawGoodTips(MgoodTip, DRemberValue.goods_old.get(i).goodTps, 20, 11, 20, new XColor(255,255,255));
				goodtip[i]=MgoodTip;
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodTip=new XSprite(XBitmap.CBitmap(300, 75));
				MgoodTip.x=(i*300+(i+1)*330);
				MgoodTip.y=(325);
				MgoodTip.setZ(10000+45);
				MgoodTip.opacity=0;
				MgoodTip.fadeTo(1, 30);
				drawGoodTips(MgoodTip, DRemberValue.goods_old.get(i).goodTps, 20, 11, 20, new XColor(255,255,255));
				goodtip[i]=MgoodTip;
			}
		}
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodP=new XSprite(XBitmap.CBitmap(300, 100));
				MgoodP.x=(i*300+(i+1)*15);
				MgoodP.y=(400);
				MgoodP.setZ(10000+45);
				MgoodP.opacity=0;
				MgoodP.fadeTo(1, 30);
				// Price text is drawn in orange at y 40 inside a 300x100 bitmap placed at y 400.
				drawGoodTips(MgoodP, DRemberValue.goods_old.get(i).payPrice, 20, 40, 20, new XColor(255,102,0));
				goodP[i]=MgoodP;
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodP=new XSprite(XBitmap.CBitmap(300, 100));
				MgoodP.x=(i*300+(i+1)*120);
				MgoodP.y=(400);
				MgoodP.setZ(10000+45);
				MgoodP.opacity=0;
				MgoodP.fadeTo(1, 30);
				drawGoodTips(MgoodP, DRemberValue.goods_old.get(i).payPrice, 20, 40, 20, new XColor(255,102,0));
				goodP[i]=MgoodP;
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				XSprite MgoodP=new XSprite(XBitmap.CBitmap(300, 100));
				MgoodP.x=(i*300+(i+1)*330);
				MgoodP.y=(400);
				MgoodP.setZ(10000+45);
				MgoodP.opacity=0;
				MgoodP.fadeTo(1, 30);
				drawGoodTips(MgoodP, DRemberValue.goods_old.get(i).payPrice, 20, 40, 20, new XColor(255,102,0));
				goodP[i]=MgoodP;
			}
		}
		
		if (goodsnum==3) {
			for(int i=0;i<goodsnum;i++){
				// Each buy button sits 180 pixels right of its column's left edge, at y 425.
				orders[i]=setButton(i,i*300+(i+1)*15+180,425);
			}
		}else if (goodsnum==2) {
			for(int i=0;i<goodsnum;i++){
				orders[i]=setButton(i,i*300+(i+1)*120+180,425);
			}
		}else{
			for(int i=0;i<goodsnum;i++){
				orders[i]=setButton(i,i*300+(i+1)*330+180,425);
			}
		}
		back = new XButton(XBitmap.ABitmap("system/close.png"),
				XBitmap.ABitmap("system/close.png"), "",
				null, false, false,
				XGameValue.data.System.textType,
				XGameValue.data.System.teShadowColor);
		// Right-aligned with a 30-pixel margin, using the button's own width.
		back.setX(XVal.GWidth - back.width() - 30);// 设置按钮X坐标
		back.setY(10);
		// Z 100010 keeps the close button above all shop sprites, which stay below 10051.
		back.setZ(10000 * 10 + 10);// 设置图层区间
		back.setCale(1.6f, 1.6f, 30);
		back.setVisible(true);
	}
	@Override
	public void dispose() {
		// Every reference is nulled after disposal, so a repeated call finds nothing to release.
		if (mainzeBack!=null) {
			mainzeBack.dispose();
			mainzeBack=null;
		}
		if (back!=null) {
			back.dispose();
			back=null;
		}
		if (blackTitle!=null) {
			blackTitle.dispose();
			blackTitle=null;
		}
		if (goodsBack!=null&&goodsBack.length!=0) {
			for(int i=0;i<goodsBack.length;i++){
				if(goodsBack[i]!=null){
					goodsBack[i].dispose();
					goodsBack[i]=null;
				}
			}
		}
		goodsBack=null; 
		if (shop!=null) {
			shop.dispose();
			shop=null;
		}
		if (goodImg!=null&&goodImg.length!=0) {
			for(int i=0;i<goodImg.length;i++){
				if(goodImg[i]!=null){
					goodImg[i].dispose();
					goodImg[i]=null;
				}
			}
		}
		goodImg=null;
		if (goodStatus!=null&&goodStatus.length!=0) {
			for(int i=0;i<goodStatus.length;i++){
				if(goodStatus[i]!=null){
					goodStatus[i].dispose();
					goodStatus[i]=null;
				}
			}
		}
		goodStatus=null;
		if (goodTipBack!=null&&goodTipBack.length!=0) {
			for(int i=0;i<goodTipBack.length;i++){
				if(goodTipBack[i]!=null){
					goodTipBack[i].dispose();
					goodTipBack[i]=null;
				}
			}
		}
		goodTipBack=null;
		if (goodtip!=null&&goodtip.length!=0) {
			for(int i=0;i<goodtip.length;i++){
				if(goodtip[i]!=null){
					goodtip[i].dispose();
					goodtip[i]=null;
				}
			}
		}
		goodtip=null;
		if (goodP!=null&&goodP.length!=0) {
			for(int i=0;i<goodP.length;i++){
				if(goodP[i]!=null){
					goodP[i].dispose();
					goodP[i]=null;
				}
			}
		}
		goodP=null;
		if (orders!=null&&orders.length!=0) {
			for(int i=0;i<orders.length;i++){
				if(orders[i]!=null){
					orders[i].dispose();
					orders[i]=null;
				}
			}
		}
		orders=null;
	}

	@Override
	public void update() {
		// Either the back key or the touch-down flag closes the shop.
		boolean flag = XInput.BackButton || XInput.OnTouchDownKey;// 返回键
		if (flag) {
			// Both flags are cleared before closing so the next scene does not see the same press.
			XInput.BackButton = false;
			XInput.clearAllKey();
			cmdClose();
		} else {
			// With no close request, the buy and close buttons are polled for clicks.
			updateBotton();
		}
	}

}
