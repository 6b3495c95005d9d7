/*
 * Builds a vertical pop-up menu of up to six rows next to the game's menu button, one for each
 * slot whose DRemberValue flag equals 1. Each row combines an invisible XButton hit area, an icon
 * XButton in states, a dark background sprite in but_back, and a grey separator below every row
 * except the last. Each frame, update calls updateBotton, which sends clicks to onButtonClick by
 * tag and repaints each row's highlight from the hover result through temp. When no row is
 * touched, a tap anywhere closes the menu. Every exit disposes the menu's sprites first, then
 * assigns the next scene to XVal.scene.
 */
package game.scene.newAlone;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;
import game.update.AppInfo;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

public class MenuDS extends SBase{
	/**
	 * Row height in pixels, capped at 78.
	 */
	private int height;
	private XButton menuButton;
	/**
	 * Icon image paths for the normal and pressed states, indexed by slot in the same order as
	 * tags.
	 */
	private String[] tb_back;
	private String[] tb_front;
	/**
	 * Row arrays buttons, states and but_back are indexed by visible row order, not by slot.
	 */
	private XButton[] states;
	private int bitmapWidth;
	private XColor selxColor;
	private XColor xColor;
	private List<String> but_text;
	private int textX;
	private int textY;
	
	private XButton[] buttons;
	private XSprite rightSprite;
	private XSprite[] but_back;
	private boolean[] but_selected;
	private XSprite[] but_jiange;
	private int textL;
	/**
	 * Set by dispose; update and temp check it so disposed sprites are not redrawn.
	 */
	private boolean isDispose;
	
	private XSprite background;
	
	private XSprite up1;
	private XSprite up2;
	/**感叹号*/
	private XSprite tanhaoSprite;
	/**双感叹号**/
	private XSprite tanhao2sSprite;
	/**文字高度**/
	private int textheigth;
	/**选中状态标记*/
	int selectedIndex = 0;
	
	private void cmdClose() {
		dispose();
		XVal.scene = new XSGame();
	}
	
	private void cmdCloseForDashang() {
		dispose();
		XVal.scene = new Ddasahng();
	}
	
	private void cmdCloseForShare() {
		dispose();
		XVal.scene = new ShareScense();
	}
	/**
	 * 绘制背景图
	 */
	private Bitmap colorToBitmap(int w, int h, XColor color) {
		Bitmap bitmap = XBitmap.CBitmap(w, h);
		if (color != null) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(color.CColor());
			canvas.drawRect(new Rect(0, 0, w, h), paint);
		}
		return bitmap;
	}
	
	/**
	 * Dispatch uses the tag set in Init, not the row index.
	 */
	private void onButtonClick(XButton btn, int i) {
		if (btn.tag.equals("exit")) cmdClose();
		else if (btn.tag.equals("update")) {
			// A failed updateForPager is only printed; the menu closes either way.
			try {
				DRemberValue.alone.updateForPager();
			} catch (Exception e) {
				System.out.println("update:" + e.toString());
			}
			cmdClose();
		}
		else if (btn.tag.equals("recharge")) {
			dispose();
			XVal.scene = new ChongZhi();
		} else if (btn.tag.equals("more")) {
			// When AppInfo.getBox reports true, an explicit component is started and the menu
			// stays open. Otherwise the DownBox scene replaces it.
			if (AppInfo.getBox(XVal.context)) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("main.opalyer", "main.box.MainActive"));
				// FLAG_ACTIVITY_NEW_TASK is added only when DRemberValue.isnewtask is 0.
				if (DRemberValue.isnewtask == 0) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				XVal.context.startActivity(intent);
			} else {
				dispose();
				XVal.scene = new DownBox();
			}
		} else if (btn.tag.equals("make")) {
			dispose();
			XVal.scene = new Make_view();
		} else if (btn.tag.equals("share")) {
			cmdCloseForShare();
		}
	}
	
	private void setButSelected(int i, boolean b) {
		temp(b, i);
	}
	
	/**
	 * selectedIndex acts as a single 0/1 switch: a highlight paints orange text only from 0, and
	 * an unhighlight paints grey text only from 1. Any other combination just prints the state.
	 */
	private void setText(XButton b, boolean l, int xb) {
		if (l && selectedIndex == 0) {
			b.draw1.clearBitmap();
			b.draw1.drawText(but_text.get(xb), textX, textY, xColor, XGameValue.CurFontSize, 0, new XColor(255,172,40));
			but_back[xb].updateBitmap();
			states[xb].mouseOn = true;
			selectedIndex = 1;
			
			this.but_selected[xb] = true;
		} else if (!l && selectedIndex == 1){
			b.draw1.clearBitmap();
			b.draw1.drawText(but_text.get(xb), textX, textY, xColor, XGameValue.CurFontSize, 0, new XColor(213,213,213));
			but_back[xb].updateBitmap();
			states[xb].mouseOn = false;
			selectedIndex = 0;
			this.but_selected[xb] = false;
		} else {
			System.out.println( this.but_selected[xb] + ":" +l + ":" + selectedIndex);
		}
	}

	/**
	 * Rebuilds row xb's background as 205-alpha black at the first button's size and draws the
	 * label at size 31, orange when hovered and grey otherwise. It sets the row icon's isMoved to
	 * match, then updates every icon.
	 */
	private void temp(boolean l, int xb) {
		if (!isDispose) {
			if (l) {
				but_back[xb].clearBitmap();
				but_back[xb].setBitmap(colorToBitmap(buttons[0].width(), buttons[0].height(), new XColor(0, 0, 0, 205)));
				but_back[xb].drawText(but_text.get(xb), textX, textY, selxColor, 31, 0, null);
				but_back[xb].updateBitmap();
				states[xb].isMoved = true;
			} else {
				but_back[xb].clearBitmap();
				but_back[xb].setBitmap(colorToBitmap(buttons[0].width(), buttons[0].height(), new XColor(0, 0, 0, 205)));
				but_back[xb].drawText(but_text.get(xb), textX, textY, xColor, 31, 0, null);
				but_back[xb].updateBitmap();
				states[xb].isMoved = false;
			}
			if (states != null) {
				for (XButton st : states) {
					if (st != null) st.update();
				}
			}
		}
	}
	
	/**
	 * Returns true when any row was clicked or hovered, or when the menu closed. A false result
	 * lets update treat a tap as one outside the menu.
	 */
	private boolean updateBotton() {
		boolean move = false;
		
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				if (buttons[i].isClick()) {
					this.onButtonClick(buttons[i], i);
					move = true;
				}
				
				boolean mo = buttons[i].update();
				this.setButSelected(i, mo);
				if (mo) move = true;
			}
		}
		if (menuButton != null) {
			menuButton.update();
			// The menu button and the hardware back key both close the menu, and the back press is
			// consumed.
			if (menuButton.isClick() || XInput.BackButton) {
				XInput.BackButton = false;
				cmdClose();
				return true;
			}
		}		
		return move;
	}
	
	@Override
	public void Init() {
		isDispose = false;
		int sum = 0;
		// Slot order is update, recharge, share, more, make, exit, matching tags, tb_back and
		// tb_front. A slot is filled when its DRemberValue flag is 1.
		boolean[] mos = new boolean[]{false, false, false, false, false, false};
		String[] temp = DRemberValue.org_menu_te;
		but_text = new ArrayList<String>();
		
		if (DRemberValue.updateMenu == 1) {
			mos[0] = true;
			sum++;
			but_text.add(temp[0]);
		}
		
		if (DRemberValue.rechMenu == 1) {
			mos[1] = true;
			sum++;
			but_text.add(temp[1]);
		}
		
		if (DRemberValue.shareMenu == 1) {
			mos[2] = true;
			sum++;
			but_text.add(temp[2]);
		}
		
		if (DRemberValue.moreMenu == 1) {
			mos[3] = true;
			sum++;
			but_text.add(temp[3]);
		}
		
		if (DRemberValue.makeMenu == 1) {
			mos[4] = true;
			but_text.add(temp[4]);
			sum++;
		}
		
		if (DRemberValue.retMenu == 1) {
			mos[5] = true;
			but_text.add(temp[5]);
			sum++;
		}
		
		// The length of the first visible label stands in for all labels when centering the icon
		// and text in each row.
		textL = but_text.get(0).length();
		
		String[] tags = new String[]{"update", "recharge", "share", "more", "make", "exit"};
		tb_back = new String[]{
				"system/newalone/1.png", 
				"system/newalone/flower_1.png", 
				"system/newalone/2.png", 
				"system/newalone/3.png", 
				"system/newalone/4.png", 
				"system/newalone/5.png"};
		
		tb_front = new String[]{ 
				"system/newalone/01.png",
				"system/newalone/flower_2.png",
				"system/newalone/02.png",
				"system/newalone/03.png"
				, "system/newalone/04.png", 
				"system/newalone/05.png"};	
		
		buttons = new XButton[sum];
		but_back = new XSprite[sum];
		states = new XButton[sum];
		// One separator for each gap between rows, so there is one fewer than rows.
		but_jiange = new XSprite[sum - 1];
		
		but_selected = new boolean[]{false, false, false, false, false};
		xColor = new XColor(213, 213, 213);
		selxColor = new XColor(255, 172, 40);
		
		
		textheigth = (int) (31 * 1.2);
		// The screen height is shared among the visible rows, capped at 78. For example, GHeight
		// 540 with 6 rows gives 90, capped to 78, while GHeight 400 with 6 rows gives 66.
		height = XVal.GHeight  / but_text.size() > 78 ? 78 : XVal.GHeight / but_text.size();
		bitmapWidth = 256;
		
		menuButton = new XButton(XBitmap.ABitmap("system/alone/tb1130_r11_c23.png"), XBitmap.ABitmap("system/alone/tb1130_r16_c23.png"), "", null, false, false, XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
		menuButton.setZ(10002);
		menuButton.setX(XGameValue.canvas.xMenuOrg.getX());
		menuButton.setY(XGameValue.canvas.xMenuOrg.getY());
		menuButton.setFade(1f, 60);
		menuButton.setCale(1f, 1f, 60);
		menuButton.setVisible(true);

		rightSprite = new XSprite(XBitmap.ABitmap("system/newalone/right.png"));
		// The arrow sits 5px left of the menu button and is centered on it vertically.
		rightSprite.x = menuButton.getX() - rightSprite.width - 5;
		rightSprite.y = (menuButton.height() - rightSprite.height) / 2 + menuButton.getY();
		rightSprite.setZ(10002);
		rightSprite.fadeTo(1, 60);
		rightSprite.visible = true;
		

		// Start y puts the first row's bottom edge 1px above the arrow's vertical center, and the
		// later rows stack downward.
		int i = rightSprite.y+rightSprite.height/2-1-height;
		int order = 0;
		// index walks the slots and order counts the rows built so far. A separator is made for
		// the previous row only when a later row appears, because it needs that row's position, so
		// the last row never gets one.
		for (int index = 0; index < mos.length; index++) {
			if (mos[index]) {
				if (order > 0) {
					but_jiange[order - 1] = new XSprite(buttons[order - 1].width(), 3, new XColor(160,160,160,205));
					but_jiange[order - 1].x = buttons[order - 1].getX();
					but_jiange[order - 1].y = buttons[order - 1].getY() + buttons[order - 1].height();
					but_jiange[order - 1].setZ(buttons[order - 1].back.z);
					but_jiange[order - 1].opacity = 1;
					but_jiange[order - 1].fadeTo(1, 0);
					but_jiange[order - 1].visible = true;
				}
				buttons[order] = new XButton(XBitmap.CBitmap(bitmapWidth, height), XBitmap.CBitmap(bitmapWidth, height), "", null, false, false, XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
				buttons[order].setZ(10002);
				buttons[order].tag = tags[index];
				buttons[order].setOpactiy(0);
				buttons[order].setX(rightSprite.x - buttons[order].width());
				// Each row sits order*(height+3) below the start, leaving a 3px gap for the 3px
				// separator. With height 78, row 2 lands at i+162.
				buttons[order].setY(buttons[0].height() * order + i + order * 3);
				buttons[order].setFade(1, 0);
				buttons[order].isMoved = false;
				buttons[order].setVisible(mos[index]);
				// Centers text of height 37 (31*1.2 truncated) vertically; for a 78px row, textY =
				// (78-37)/2 = 20.
				textY = (buttons[order].height() - textheigth) / 2;
				
				states[order] = new XButton(XBitmap.ABitmap(tb_back[index]), XBitmap.ABitmap(tb_front[index]), "", null, true, false, XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
				states[order].setZ(10005);
				states[order].tag = tags[index];
				states[order].isMoved = false;
				// Centers the icon, a 28px gap and the text, estimated at 31px per character,
				// inside the row. For example, width 256, icon 40 and textL 4 give
				// (256-40-28-124)/2 = 32.
				states[order].setX(buttons[0].getX() + ((buttons[0].width() - states[0].width() - 28) - textL * 31) / 2);
				states[order].setY(buttons[order].getY() + (buttons[order].height() - states[order].height())/2);
				states[order].setFade(1, 0);
				states[order].setVisible(mos[index]);
				
				but_back[order] = new XSprite(buttons[0].width(), buttons[order].height(), new XColor(0, 0, 0, 205));
				but_back[order].x = buttons[order].getX();
				but_back[order].y = buttons[order].getY();
				but_back[order].setZ(10001);
				but_back[order].opacity = 1;
				but_back[order].fadeTo(1, 0);
				but_back[order].visible = mos[index];
				order++;
			}
		}
		// Text starts 28px past the icon's right edge, measured from the row's left; with the
		// numbers above that is 28+40+32 = 100.
		textX = 28 + states[0].width() + states[0].getX() - buttons[0].getX();
		
		// The exclamation badge appears only when the recharge row exists and showTan is set. It
		// is centered on the top-right corner of that row's icon, found by tag.
		if (mos[1]) {
			if (DRemberValue.showTan) {
				tanhaoSprite = new XSprite(XBitmap.ABitmap("system/newalone/tan.png"));
				int buttonPostion = -1;
				for (int k = 0; k < buttons.length; k++) {
					if (buttons[k].tag.equals("recharge")) {
						buttonPostion = k;
						break;
					}
				}
				if (buttonPostion != -1) {
					tanhaoSprite.x = states[buttonPostion].getX() + states[buttonPostion].width() - tanhaoSprite.width / 2;
					tanhaoSprite.y = states[buttonPostion].getY() - tanhaoSprite.height / 2;
					tanhaoSprite.setZ(10010);
				}
			}
		}
		
	}

	@Override
	public void dispose() {
		// Set first so any later update or temp call skips the disposed sprites.
		isDispose = true;
		for (XSprite o : but_back) if (o != null) o.dispose();
		for (XButton o : buttons) if (o != null) o.dispose();
		for (XButton o : states) if (o != null) o.dispose();
		
		if (background != null) {
			background.dispose();
			background = null;
		}

		if (menuButton != null) {
			menuButton.dispose();
			menuButton = null;
		}
		
		if (but_jiange != null) {
			for (XSprite pp : but_jiange) {
				if (pp != null) {
					pp.dispose();
				}
			}
		}
		
		if (up1 != null) {
			up1.dispose();
			up1 = null;
		}
		
		if (up2 != null) {
			up2.dispose();
			up2 = null;
		}
		
		if (rightSprite != null) {
			rightSprite.dispose();
			rightSprite = null;
		}
		
		if (tanhaoSprite != null) {
			tanhaoSprite.dispose();
			tanhaoSprite = null;
		}
		
		if (tanhao2sSprite != null) {
			tanhao2sSprite.dispose();
			tanhao2sSprite = null;
		}
	}

	@Override
	public void update() {
		// When updateBotton saw no click, hover or close, a tap anywhere closes the menu.
		if (!isDispose) {
			if (!updateBotton()) {
				if (XInput.OnTouchClick()) {
					this.cmdClose();
				}
			}
		}
	}

}
