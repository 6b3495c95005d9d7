/*
 * Runs a music-room screen. Init builds a background, a close button and one grid button per entry
 * of the BGM list inside a scrollable viewport, naming unlocked entries and showing a placeholder
 * label for locked ones. FadeScene sets a five-frame counter in wait, and update reads no input
 * until that counter drops below zero. After that, update handles drag scrolling, button clicks
 * and the back key in that order, and each of these can end the frame. Clicking an unlocked entry
 * plays its track; closing either jumps straight to the title scene or fades out, and then dispose
 * picks the next scene and frees the sprites.
 */
package game.scene;

import android.graphics.Bitmap;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;
import es7xa.rt.XViewport;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DBGM;
import game.data.DButton;
import game.data.DTitle;

import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class XSBGM extends SBase {

	private XButton close;
	private XSprite backImage;
	private DBGM data;

	private XViewport viewport;
	private Bitmap[] bmps;
	/**
	 * Largest scroll distance in pixels; updateMove keeps viewport.oy within -endPos..0.
	 */
	private int endPos;
	// 按钮
	private XButton[] buttons;
	private DButton[] button;
	/**
	 * Assigned only in Bulid, so Bulid must run before Init; true when the screen was opened from
	 * the title, which decides whether a title backdrop is shown and how closing leaves.
	 */
	private boolean IsTittle;
	private int maxRow;
	private XSprite tempTitle;
	// 文字属性
	private int textType;
	private XColor teShadowColor;

	public XSBGM(boolean isTittle) {
		super(isTittle);
	}

	@Override
	public void Bulid(Object object) {
		IsTittle = (boolean) object;
	}

	// 点击按钮
	public void CmdClick(int index) {

		// bgm_index holds the indices of unlocked tracks, so clicking a locked entry does nothing.
		if (XGameValue.system.other.bgm_index.indexOf(index) >= 0) {
			OAudio.StartBGM("Audio/BGM/" + data.bgmList[index].bgmPath, 80);
		}
	}

	// 点击关闭
	public void CmdClose() {
		// From the title the scene is replaced and freed at once; otherwise a fade-out with the
		// exit flag runs, and update calls dispose when the counter reaches zero.
		if (IsTittle) {
			if (IsTittle)
				XVal.scene = new XSTitle(false);
			else {
				if (XGameValue.CUIFromIndex != -1)
					XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
				else
					XVal.scene = new XSGame();
			}

			dispose();
		} else
			FadeScene(1, 0, true);
	}

	int wait;
	boolean isExit;

	/**
	 * Fades the background, close button and every grid button from opacity stat to end over five
	 * frames; Exit decides whether update disposes the scene once the fade ends.
	 */
	public void FadeScene(float stat, float end, boolean Exit) {
		wait = 5;
		backImage.opacity = stat;
		backImage.fadeTo(end, wait);
		close.setOpactiy(stat);
		close.setFade(end, wait);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOpactiy(stat);
			buttons[i].setFade(end, wait);
		}
		isExit = Exit;
	}

	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();
		// 文字属性
		textType = XGameValue.data.System.textType;
		teShadowColor = XGameValue.data.System.teShadowColor;

		// Z orders stack the title backdrop (5999) under the background (6000), the list viewport
		// (6002) and the close button (6004).
		if (IsTittle) {
			DTitle title = XGameValue.data.System.Title;
			tempTitle = new XSprite(OBitmap.LoadBitamp(
					"Graphics/Background/" + title.titleImage));
			tempTitle.setZ(5999);
		} else {
			CMessage[] MList = XGameValue.canvas.message;
			for (CMessage message : MList) {
				message.MsgboxFadeOut();
			}
		}
		data = XGameValue.data.System.BGM;
		// Without a named background a blank 1x1 bitmap is used, so backImage exists for FadeScene
		// and dispose.
		if(data.backImage.name.length() > 0){
			backImage = new XSprite(OBitmap.LoadBitamp("Graphics/UI/"+data.backImage));
		}else
		backImage = new XSprite(XBitmap.CBitmap(1, 1));
		backImage.setZ(6000);
		button = XGameValue.data.System.Buttons;

		close = new XButton(
				OBitmap.LoadBitamp("Graphics/Button/"
						+ button[data.closeButton.index].image01.name),
				OBitmap.LoadBitamp("Graphics/Button/"
						+ button[data.closeButton.index].image02.name), "",
				null, false, true, textType, teShadowColor);
		close.setZ(6004);
		close.setX(data.closeButton.x);
		close.setY(data.closeButton.y);
		close.tag = "cmdBack";
		// Both states of the select button are loaded once and handed to every grid button.
		bmps = new Bitmap[2];
		bmps[0] = OBitmap.LoadBitamp("Graphics/Button/"
				+ button[data.selectButton.index].image01.name);
		bmps[1] = OBitmap.LoadBitamp("Graphics/Button/"
				+ button[data.selectButton.index].image02.name);
		viewport = new XViewport(data.viewport.x, data.viewport.y,
				data.viewport.width, data.viewport.height);

		viewport.setZ(6002);
		try {
			// 创建按钮
			buttons = new XButton[data.bgmList.length];
			for (int i = 0; i < buttons.length; i++) {
				buttons[i] = SetButton(i);
			}

			// Ceiling division: 10 tracks in 3 columns give (10 + 2) / 3 = 4 rows.
			maxRow = (buttons.length + data.column - 1) / data.column;

			// Top of the last row plus one button height: 4 rows, spanRow 100 and 80-pixel buttons
			// give 3 * 100 + 80 = 380.
			endPos = (maxRow - 1) * data.spanRow + buttons[0].height();

			FadeScene(0, 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Places an entry at column index % column and row index / column, so index 7 with 3 columns
	 * lands at (spanCol, 2 * spanRow); tag keeps the index for CmdClick.
	 */
	public XButton SetButton(int index) {

		XButton button = new XButton(bmps[0], bmps[1], "", viewport, true,
				false, textType, teShadowColor);
		int col = index % data.column;
		int row = index / data.column;
		int nx = col * data.spanCol;
		int ny = row * data.spanRow;
		button.setX(nx);
		button.setY(ny);
		button.tag = index;

		if (XGameValue.system.other.bgm_index.indexOf(index) >= 0) {// 已解锁
			button.getSprite().paint.setTextSize(XGameValue.data.System.FontSize);
			if(!XGameValue.IsUserBitmapFont){
				button.getSprite().drawText(data.bgmList[index].name, data.nx,
						 data.ny, XGameValue.data.System.FontUiColor,
						(int) (XGameValue.data.System.FontSize * 0.8),
						textType,teShadowColor);
			}else{
				// The bitmap font is drawn one FontSize higher than drawText at the same data.ny.
				XGameValue.font.DrawBitmapFontS(button.getSprite(), data.bgmList[index].name, data.nx,
						 data.ny-XGameValue.data.System.FontSize, XGameValue.data.System.FontUiColor,
					textType,teShadowColor);
			}
			button.getSprite().updateBitmap();
		} else {// 未解锁
			button.getSprite().paint.setTextSize(XGameValue.data.System.FontSize);
			if(!XGameValue.IsUserBitmapFont){
				button.getSprite().drawText(data.noName, data.nx,
						 data.ny, XGameValue.data.System.FontUiColor,
						(int) (XGameValue.data.System.FontSize * 0.8),
						textType,teShadowColor);
			}else{
				XGameValue.font.DrawBitmapFontS(button.getSprite(), data.noName, data.nx,
						 data.ny-XGameValue.data.System.FontSize, XGameValue.data.System.FontUiColor,
					textType,teShadowColor);
			}
			
			button.getSprite().updateBitmap();

		}

		return button;
	}

	@Override
	public void dispose() {
		// In-game exits go back to the custom UI screen stored in CUIFromIndex, or to the game
		// scene when it is -1.
		if (!IsTittle)
			if (XGameValue.CUIFromIndex != -1)
				XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
			else
				XVal.scene = new XSGame();
	if(IsTittle)
		tempTitle.dispose();
		backImage.dispose();
		close.dispose();

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].dispose();
		}
		buttons = null;

	}

	@Override
	public void update() {
		// Input is read only once the counter is negative, six frames after a fade starts (5 down
		// to 0, then -1).
		if (wait < 0) {
			if (updateMove())
				return;
			if (updateButton())
				return;
			updateKey();

		} else {
			if (isExit) {
				// An exit fade disposes the scene on the frame the counter reaches zero.
				if (wait == 0) {
					dispose();
				}
			}
			wait--;
		}
	}

	// 按键判断
	public boolean updateButton() {
		try {
			// Close is checked before the grid, and only the first clicked button is handled;
			// returning true makes update skip the back key that frame.
			if (close.isClick()) {
				XGameValue.data.System.SEClick.Play();
				CmdClose();
				return true;
			}

			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i].isClick()) {
					XGameValue.data.System.SEClick.Play();
					CmdClick((int) buttons[i].tag);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	// 返回键判断
	public void updateKey() {
		if (XInput.BackButton) {
			// Clearing the flag consumes the press so it is handled once.
			XInput.BackButton = false;
			CmdClose();

		}

	}

	public boolean updateMove() {
		boolean isturn = false;
		// 进行翻页滑动
		if (XInput.OnTouchMove && viewport.IsIn()) {
			// The drag distance since the last accepted point is subtracted: oy -40 with TouchDY
			// 300 and TouchY 280 gives -60.
			int oy = (int) (viewport.oy - (XInput.TouchDY - XInput.TouchY));
			// Out-of-range moves leave TouchDY unchanged, so the drag keeps measuring from the
			// last accepted point; any drag in the viewport still returns true and blocks clicks
			// that frame.
			if (oy <= 0 && oy >= endPos * -1) {
				viewport.oy = oy;
				XInput.TouchDY = XInput.TouchY;
			}
			isturn = true;
		}
		return isturn;
	}

}
