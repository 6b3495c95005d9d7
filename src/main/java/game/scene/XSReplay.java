/*
 * Shows the recorded list of past text lines in a scrollable viewport, over a background image,
 * with a close button. Init wraps each stored entry into lines with makeText, sizes a text bitmap
 * to hold them all, draws them with updateText and scrolls to the bottom. After that, update waits
 * out any fade and then handles the back key, drag scrolling and the close button. Closing starts
 * a fade-out; when it ends, dispose releases the sprites and sets XVal.scene back to the custom UI
 * or game scene the screen was opened from.
 */
package game.scene;

import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DReplay;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * {@link SBase}</br>------------------回想界面--------------------</br>
 * <b>作用:</b> 回想界面<br>
 */
public class XSReplay extends SBase {

	private DReplay data;
	private XSprite backimage, text;
	private XButton closebutton;
	private List<String> str;
	private XViewport viewport;
	private int fontWidth,textType;
	private XColor teShadowColor;
	
	/**
	 * Frames left in the current fade; while it is above zero, update ignores all input.
	 */
	int wait;
	boolean isExit;
	/**
	 * 淡入淡出
	 * 
	 * @param from
	 *            开始值
	 * @param to
	 *            终止值
	 * @param xit
	 *            结束时是否清除
	 */
	public void FadeScene(float from, float to, boolean xit) {
		// Each fade lasts five frames. When xit is true, update calls dispose as this count
		// reaches zero.
		this.wait = 5;
		this.backimage.opacity = from;
		this.backimage.fadeTo(to, wait);
		this.text.opacity = from;
		this.text.fade(from, to, wait);
		this.closebutton.setOpactiy(from);
		this.closebutton.setFade(to, wait);
		this.viewport.opacity = from;
		this.viewport.fadeTo(to, wait);
		this.isExit = xit;
	}
	private void updateButton() {
		if (closebutton.isClick()) {
			XGameValue.data.System.SEClick.Play();
			backScene();
			
		}
	}
	/**
	 * 更新移动
	 */
	private boolean updateMove() {
		if (XInput.OnTouchMove&&viewport.IsIn()) {
			// Half of the finger's vertical movement since the last frame is applied. TouchDY is
			// then advanced so that the next frame measures from the current position.
			int dy = (int) ((int) XInput.TouchY - XInput.TouchDY)/2;
			XInput.TouchDY = XInput.TouchY;
			int y = viewport.oy + dy;
			// The new offset is accepted only between 0 (top of the text) and viewport.height -
			// text.height (bottom). For example, a viewport 300 tall and text 500 tall allows
			// offsets from -200 to 0. When the text is shorter than the viewport, no offset fits
			// and dragging does nothing.
			if (y <= 0 && y >= (viewport.height - text.height)) {
				
				viewport.ShiftingTo(0, y, 1);
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Sum of all line heights plus one spare line; set in Init and used as the height of the text
	 * bitmap.
	 */
	int Totalheight = 0;
	private void updateText(){
		List<String> strl = new ArrayList<String>();
		for (int i = 0; i < this.str.size(); i++) {
			strl.add(this.str.get(i));
		}
		text.clearBitmap();
		int h =0;
		XGameValue.font.GetHeight("|");
		if(XGameValue.IsUserBitmapFont){
			// Line spacing is 1.2 times the font size, truncated, so a size of 20 gives 24.
			h=(int)(XGameValue.data.System.FontSize*1.2);
		}
		else{
			h=(int)(XGameValue.CurFontSize*1.2);
		}
		for (int i = 0; i < strl.size(); i++) {
			if(XGameValue.IsUserBitmapFont){
				XGameValue.font.DrawBitmapFontS(text, strl.get(i), 0, 0+i*h, XGameValue.data.System.FontUiColor,this.textType, this.teShadowColor);
				Log.d("WEB","高度:"+(0+i*h));
			}
			else{
				text.drawText(strl.get(i), 0, i*h+0, XGameValue.data.System.FontUiColor,  XGameValue.CurFontSize, this.textType, this.teShadowColor);
			}
			text.updateBitmap();
		}
	}
	private void backScene() {
		FadeScene(1, 0, true);
	}
	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();
		textType=XGameValue.data.System.textType;
		teShadowColor=XGameValue.data.System.teShadowColor;
		for(CMessage msg:XGameValue.canvas.message){
			msg.MsgboxFadeOut();
		}
		this.data =XGameValue.data.System.Replay;
		this.backimage = new XSprite(XBitmap.CBitmap(30, 30));
		if (!this.data.backImage.IsNil()) {
			this.backimage.setBitmap(OBitmap.LoadBitamp("Graphics/UI/"
					+ this.data.backImage));
		} else {
			this.backimage.setBitmap(XBitmap.CBitmap(10, 10));
		}
		//----------viewport----------------
		this.viewport = new XViewport(this.data.viewport.x,this.data.viewport.y,this.data.viewport.width,this.data.viewport.height);
		this.viewport.setZ(6002);
		this.backimage.setZ(6000);
		//----------close button--------------
		DButton bt=XGameValue.data.System.Buttons[this.data.closeButton.index];
		
		this.closebutton = new XButton(OBitmap.LoadBitamp("Graphics/Button/"+bt.image01),
											OBitmap.LoadBitamp("Graphics/Button/"+bt.image02),
											"", null, false, false,
											textType
											, teShadowColor);
		this.closebutton.setZ(6003);
		this.closebutton.setX(this.data.closeButton.x);
		this.closebutton.setY(this.data.closeButton.y);
		this.closebutton.setVisible(true);
		//------------文字--------------------
		this.text = new XSprite(XBitmap.CBitmap(10, 10),viewport);
		this.text.paint.setColor(XGameValue.data.System.FontUiColor.CColor());
		this.text.x = 0;
		this.text.y = 0;
		this.text.setZ(6005);
		fontWidth=XGameValue.font.GetWidth("尚");
		if(fontWidth<=0){
			fontWidth=XGameValue.data.System.FontSize;
		}
		this.str = this.makeText();
		// A trailing entry that is a single space is dropped before the heights are counted.
		if(this.str.size()>0&&this.str.get(str.size()-1).equals(" "))this.str.remove(str.size()-1);
		int h =0;
		for(int i=0;i<str.size();i++){
			if(XGameValue.IsUserBitmapFont){
				h=(int)(XGameValue.data.System.FontSize*1.2);
			}
			else{
				h=(int)(XGameValue.CurFontSize*1.2);
			}
			Totalheight+=h;
		}
		// One extra line of height is added, so 3 lines at 24 each give 96.
		Totalheight+=h;
		this.text.setBitmap(XBitmap.CBitmap(viewport.width,Totalheight ));
		this.updateText();
		
		// Scrolls so that the last line sits at the bottom of the viewport; a viewport 300 tall
		// with a total of 500 gives oy -200.
		viewport.ShiftingTo(0, viewport.height-Totalheight,1);
		FadeScene(0, 1, false);
	}

	private List<String> makeText() {
		List<String> temp = XGameValue.system.replay.replay;
		List<String> strl;
		// With nothing recorded, a single placeholder line is shown.
		if (temp.size() <= 0) {
			strl = new ArrayList<String>();
			strl.add("系统：还没有回放内容哦~");
		} else {
			strl = new ArrayList<String>();
			for (int i = 0; i < temp.size(); i++) {
				// Existing \n or \N markers are removed, then a marker is inserted before every h
				// characters (every h + 2 positions, counting the markers). This wraps each entry
				// to the viewport width; h is one more than width/fontWidth for bitmap fonts. Every
				// line, including the first, begins with a marker, so the leading empty piece after
				// the split is skipped.
				StringBuilder sb = new StringBuilder(temp.get(i).replaceAll("\\\\[Nn]", ""));
				int h=0;
				if(XGameValue.IsUserBitmapFont){
					h=viewport.width/fontWidth+1;
				}
				else{
					h=viewport.width/XGameValue.CurFontSize;
				}

				// sb grows as markers are inserted, so the loop runs to the final length. For
				// example, h=3 and "abcdefg" become \nabc\ndef\ng, which splits into abc, def and
				// g.
				for (int j = 0; j < sb.length(); j++) {
					if (j % (h + 2) == 0) {
						sb.insert(j, "\\n");
					}
				}
				String []strs=sb.toString().split("\\\\[Nn]");
				for (int j = 0; j < strs.length; j++) {
					if(strs[j].equals("")||(strs[j].length()==0&&j>0&&strs[j-1].length()==0)){
						continue;
					}
					else{
						strl.add(strs[j]);
					}
				}
			}
		}
		return strl;
	}
	private boolean updateKey(){
		if(XInput.BackButton){
			XInput.BackButton=false;
			backScene();
			return true;
		}
		return false;
	}
	@Override
	public void dispose() {
		for(CMessage msg:XGameValue.canvas.message){
			msg.MsgboxFadeIn();
		}
		this.backimage.dispose();
		this.closebutton.dispose();
		this.text.dispose();
		this.viewport.dispose();
		// Returns to the custom UI the screen was opened from, or to the game scene when
		// CUIFromIndex is -1.
		if (XGameValue.CUIFromIndex!=-1) {
			XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
		} else {
			XVal.scene = new XSGame();
		}
		
	}

	@Override
	public void update() {
		if (wait > 0) {
			wait--;
			if (this.isExit) {
				// Only the closing fade disposes the scene; the opening fade just ends.
				if (wait == 0) {
					this.dispose();
				}
			}
			return;
		}
		if(updateKey()){
			return;
		}
		if(updateMove()){
			return;
		}
		updateButton();
	}

}
