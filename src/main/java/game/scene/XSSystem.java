/*
 * Builds and runs the settings screen. It has close and title buttons, optional paired checkboxes
 * for auto-play and for full-screen or window, and up to three volume bars for music, sound
 * effects and voice. Init creates the widgets from the DSetting data and the current values in
 * XGameValue.system. Each frame, update polls the buttons first, then the checks, bars and back
 * key, and writes any changed setting straight back to XGameValue.system and OAudio. The isTittle
 * flag, set through Bulid, decides whether the title background is shown and where closing leads.
 */
package game.scene;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XCheck;
import es7xa.rt.XInput;
import es7xa.rt.XScrollbar;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButtonIndex;
import game.data.DSetting;
import game.data.DTitle;

import java.util.ArrayList;
import java.util.List;

import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

/**
 * {@link SBase}</br>------------------系统界面--------------------</br>
 * <b>作用:</b> 系统界面<br>
 */
public class XSSystem extends SBase {

	private XButton[] buttons;
	private XSprite backImage, tempTitle;
	/**
	 * Always three slots: BGM at 0, SE at 1 and voice at 2, with null for a hidden bar so the Cmd
	 * methods can read fixed indices.
	 */
	private List<XScrollbar> bars;
	/**
	 * Auto-on and auto-off come first when shown, followed by full-screen and window;
	 * SetOtherCheck relies on this order.
	 */
	private List<XCheck> checks;
	private DSetting data;
	private boolean isTittle;

	/**
	 * 构造系统场景<br>
	 * 
	 * @param isTittle
	 *            是否从标题过来
	 */
	public XSSystem(boolean isTittle) {
		super(isTittle);
	}

	@Override
	public void Bulid(Object obj) {
		// obj must be a Boolean. Any other type fails the cast with ClassCastException, and null
		// fails with NullPointerException.
		this.isTittle = (boolean) obj;

	}

	public void CmdAutoOff() {
		XGameValue.system.autoRun = false;
	}

	public void CmdAutoOn() {
		XGameValue.system.autoRun = true;
	}

	public void CmdBGM() {
		if (this.data.ShowBGM) {
			XGameValue.system.BgmV = this.bars.get(0).value;
			// One bar drives both BGM and BGS. Each level is combined with OAudio's own tBgmV or
			// tBgsV through GetCurrentVoice before it is applied.
			XGameValue.system.BgsV = this.bars.get(0).value;
			OAudio.SetBgmVolumeGame(OAudio.GetCurrentVoice(
					XGameValue.system.BgmV, OAudio.tBgmV));
			OAudio.SetBGSVolumeGame(OAudio.GetCurrentVoice(
					XGameValue.system.BgsV, OAudio.tBgsV));
		}
	}

	public void CmdClose() {
		// Widgets are released before the click sound and the scene change. From the title this
		// returns to XSTitle(false); otherwise it goes to the custom UI in CUIFromIndex, or to
		// XSGame when that is -1.
		this.dispose();
		XGameValue.data.System.SEClick.Play();
		if (isTittle) {
			XVal.scene = new XSTitle(false);
		} else {
			if (XGameValue.CUIFromIndex != -1) {
				XVal.scene = new XSCUI(XGameValue.CUIFromIndex);
			} else {
				XVal.scene = new XSGame();
			}
		}

	}

	public void CmdSe() {
		if (this.data.ShowSE) {
			OAudio.SetSeVolumeGame(this.bars.get(1).value);
			XGameValue.system.SeV = this.bars.get(1).value;
		}
	}

	public void CmdTitle() {
		this.dispose();
		// The game canvas is cleared only when the screen was opened in game.
		if (!isTittle) {
			XGameValue.canvas.Clear();
		}
		// 停止播放音乐
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
		OAudio.StopSE();
		XVal.scene =XGameValue.data.System.SkipTitle?new XOStart():new XSTitle(true);
	}

	public void CmdVoice() {
		if (this.data.ShowVoice) {
			OAudio.SetVoiceVolumeGame(this.bars.get(2).value);
			XGameValue.system.VoiceV = this.bars.get(2).value;
		}
	}

	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();
		// From the title, the title image is shown at z 5999, just under the settings background
		// at 6000. In game, the message boxes are faded out instead, and dispose fades them back
		// in.
		if (this.isTittle) {
			DTitle title = XGameValue.data.System.Title;
			this.tempTitle = new XSprite(OBitmap
					.LoadBitamp("Graphics/Background/" + title.titleImage));
			this.tempTitle.setZ(5999);
		} else {
			for(CMessage msg:XGameValue.canvas.message){
				msg.MsgboxFadeOut();
			}
		}
		this.data = XGameValue.data.System.Setting;
		// 设置背景
		if (this.data.BackImage.name.length() > 0) {
			this.backImage = new XSprite(OBitmap
					.LoadBitamp("Graphics/UI/" + this.data.BackImage));
		} else {
			// An empty background name gives a 1x1 bitmap, so backImage is never null when dispose
			// runs.
			this.backImage = new XSprite(XBitmap.CBitmap(1, 1));
		}
		this.backImage.setZ(6000);
		this.buttons = new XButton[2];
		this.buttons[0] = this.SetButton(this.data.CloseButton, "cmdClose");
		this.buttons[1] = this.SetButton(this.data.TitleButton, "cmdTitle");
		this.checks = new ArrayList<XCheck>();
		if (this.data.ShowAuto) {
			this.checks
					.add(this.SetCheck(this.data.AutoOn, "cmdAutoOn",
							XGameValue.system.autoRun));
			this.checks.add(this.SetCheck(this.data.AutoOFF, "cmdAutoOff",
					!XGameValue.system.autoRun));
		}
		if (this.data.ShowFull) {
			// Full-screen always starts checked and window unchecked, whatever the current mode.
			this.checks.add(this.SetCheck(this.data.FullButton, "cmdFull", true));
			this.checks
					.add(this.SetCheck(this.data.WinButton, "cmdWin", false));
		}
		this.bars = new ArrayList<XScrollbar>();
		if (this.data.ShowBGM) {
			this.bars.add(this.SetBar(this.data.BarNone + "",
					this.data.BarMove + "", "cmdBGM",
					XGameValue.system.BgmV, this.data.BGMX, this.data.BGMY));
		} else {
			// Null keeps the SE and voice bars at indices 1 and 2.
			this.bars.add(null);
		}
		if (this.data.ShowSE) {
			this.bars.add(this.SetBar(this.data.BarNone + "",
					this.data.BarMove + "", "cmdSE", XGameValue.system.SeV,
					this.data.SEX, this.data.SEY));
		} else {
			this.bars.add(null);
		}
		if (this.data.ShowVoice) {
			this.bars.add(this.SetBar(this.data.BarNone + "",
					this.data.BarMove + "", "cmdVoice",
					XGameValue.system.VoiceV, this.data.VoiceX,
					this.data.VoiceY));
		} else {
			this.bars.add(null);
		}
		this.SetOtherCheck();
	}

	/**
	 * 设置滚动棒
	 * 
	 * @param nonePath
	 *            滚动棒背景
	 * @param movePath
	 *            滚动棒
	 * @param tag
	 *            标识码
	 * @param value
	 *            当前值
	 * @param x
	 *            横坐标
	 * @param y
	 *            纵坐标
	 */
	public XScrollbar SetBar(String nonePath, String movePath, String tag,
			int value, int x, int y) {
		// Bars range from 0 to 100 and sit at z 6500, above the background.
		XScrollbar bstemp = new XScrollbar(OBitmap.LoadBitamp("Graphics/UI/"
				+ nonePath), OBitmap.LoadBitamp("Graphics/UI/" + movePath),
				value, 100);
		bstemp.setX(x);
		bstemp.setY(y);
		bstemp.SetVisible(true);
		bstemp.setZ(6500);
		bstemp.tag = tag;
		return bstemp;
	}

	/**
	 * 设置按钮
	 * 
	 * @param index
	 *            按钮图片及位置信息
	 * @param tag
	 *            标识
	 */
	public XButton SetButton(DButtonIndex index, String tag) {
		XButton button = new XButton(OBitmap.LoadBitamp("Graphics/Button/"
				+ XGameValue.data.System.Buttons[index.index].image01),
				OBitmap.LoadBitamp("Graphics/Button/"
						+ XGameValue.data.System.Buttons[index.index].image02),
				"", null, false, true,
				XGameValue.data.System.textType
				, XGameValue.data.System.teShadowColor);
		button.setX(index.x);
		button.setY(index.y);
		button.setVisible(true);
		button.setZ(6500);
		button.tag = tag;
		return button;
	}
/**
 * 设置选择框
 * @param nt 图片信息
 * @param tag 标识
 * @param value 值
 */
	public XCheck SetCheck(DButtonIndex nt, String tag, boolean value) {
		XCheck xCheck = new XCheck(OBitmap.LoadBitamp("Graphics/Button/"
				+ XGameValue.data.System.Buttons[nt.index].image01),
				OBitmap.LoadBitamp("Graphics/Button/"
						+ XGameValue.data.System.Buttons[nt.index].image02),
				value);
		xCheck.setX(nt.x);
		xCheck.setY(nt.y);
		xCheck.setVisible(true);
		xCheck.setZ(6500);
		xCheck.tag = tag;
		return xCheck;
	}
	/**
	 * 设置其他Check
	 */
	public void SetOtherCheck() {
		// The full/window pair follows the auto pair, or comes first when auto is hidden.
		if (this.data.ShowAuto) {
			this.checks.get(0).setOtherCheck(this.checks.get(1));
			this.checks.get(1).setOtherCheck(this.checks.get(0));
		}
		// With ShowAuto set, the full-screen pair is at indices 2 and 3; without it, at 0 and 1.
		int f = this.data.ShowAuto ? 2 : 0;
		if (this.data.ShowFull) {
			this.checks.get(f).setOtherCheck(this.checks.get(f + 1));
			this.checks.get(f + 1).setOtherCheck(this.checks.get(f));
		}
	}

	@Override
	public void dispose() {
		if (isTittle) {
			this.tempTitle.dispose();
		} else {
			for(CMessage msg:XGameValue.canvas.message){
				msg.MsgboxFadeIn();
			}
		}
		this.backImage.dispose();

		for (int i = 0; i < this.buttons.length; i++) {
			this.buttons[i].dispose();
		}
		this.buttons = null;
		for (int i = 0; i < this.checks.size(); i++) {
			this.checks.get(i).dispose();
		}
		this.checks = null;
		for (int i = 0; i < this.bars.size(); i++) {
			if (this.bars.get(i) != null) {
				this.bars.get(i).dispose();
			}
		}
		this.bars = null;
	}

	@Override
	public void update() {
		// Returns at once after a button click, because CmdClose and CmdTitle dispose the screen
		// and null its widget lists.
		if (this.updateButton()) {
			return;
		}
		this.updateCheck();
		this.updateBar();
		this.updateKey();
	}

	public void updateBar() {
		if (this.bars != null) {
			for (int i = 0; i < this.bars.size(); i++) {
				if (this.bars.get(i) != null) {
					this.bars.get(i).update();
					// Values are read and applied only while a drag is in progress, so each move
					// frame pushes the new volume.
					if (XInput.OnTouchMove) {
						this.bars.get(i).updateValue();
						if (this.bars.get(i).tag.equals("cmdBGM")) {
							this.CmdBGM();
						} else if (this.bars.get(i).tag.equals("cmdSE")) {
							this.CmdSe();
						} else if (this.bars.get(i).tag.equals("cmdVoice")) {
							this.CmdVoice();
						}
					}

				}
			}
		}
	}

	public boolean updateButton() {
		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.length; i++) {
				if (this.buttons[i] != null) {
					if (this.buttons[i].isClick()) {
						if (this.buttons[i].tag.equals("cmdClose")) {
							this.CmdClose();
						} else if(this.buttons[i].tag.equals("cmdTitle")){
							this.CmdTitle();
						}
						// At most one button is handled per frame.
						return true;
					}
				}

			}
		}
		return false;
	}

	public void updateCheck() {
		if (this.checks != null) {
			for (int i = 0; i < this.checks.size(); i++) {
				this.checks.get(i).update();
				if (this.checks.get(i).mouseOn) {
					// A touch down over a check plays the click sound and toggles the check; only
					// the two auto tags change a setting here.
					if (XInput.OnTouchDown) {
						XGameValue.data.System.SEClick.Play();
						this.checks.get(i).clickBox();
						if (this.checks.get(i).tag.equals("cmdAutoOn")) {
							this.CmdAutoOn();
						} else if (this.checks.get(i).tag.equals("cmdAutoOff")) {
							this.CmdAutoOff();
						}
					}
				}
			}
		}
	}

	public void updateKey() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			// The back key acts like the close button and is cleared first, so one press closes
			// the screen once.
			this.CmdClose();
		}
	}

}
