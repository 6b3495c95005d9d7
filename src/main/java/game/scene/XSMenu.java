/*
 * Shows the in-game menu over the game. Init plays the click sound, fades out each message box,
 * and builds the background and buttons from System.GameMenu, giving each button the command at
 * the same position. update handles the back key, then each button; a click runs command. command
 * either returns to XSGame, toggles auto-run, exits, goes to the title, or replaces XVal.scene
 * with another screen. backGame fades the message boxes back in.
 */
package game.scene;

import es7xa.rt.XButton;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DButtonIndex;
import game.data.DGameMenu;
import game.order.XSShop;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

/**
 * 
 *<br><br>*<b>类型</b>：场景<br> 
 *<b>作用:</b>游戏内的系统菜单（System.GameMenu）<br>
 */
public class XSMenu extends SBase {
	/** 按钮按位置对应的命令；AutoSpeed只在TV上、Shop只在有商品时显示 */
	private static final String[] COMMANDS = { "Replay", "CG", "BGM", "Save", "Load", "Setting", "Auto",
			"Title", "Exit", "Back", "AutoSpeed", "Shop" };
	private DGameMenu data;
	private XSprite back;
	private XButton[] buttons;

	@Override
	public void Init() {
		XGameValue.data.System.SEClick.Play();
		// 菜单打开时隐藏对话框
		for (CMessage msg : XGameValue.canvas.message) {
			msg.MsgboxFadeOut();
		}
		data = XGameValue.data.System.GameMenu;
		back = new XSprite(OBitmap.LoadBitamp("Graphics/UI/" + data.backImage));
		// Z 6000 keeps the background below the buttons at 6100.
		back.setZ(6000);
		back.opacity = 0;
		back.fadeTo(1, 10);
		// Builds only as many slots as both the data and COMMANDS cover; with 14 data buttons, 12
		// are built. Skipped AutoSpeed or Shop slots stay null, so dispose and update check for
		// null.
		buttons = new XButton[Math.min(data.buttons.length, COMMANDS.length)];
		for (int i = 0; i < buttons.length; i++) {
			if ((COMMANDS[i].equals("AutoSpeed") && !XVal.isTV)
					|| (COMMANDS[i].equals("Shop") && DRemberValue.goods_old.isEmpty()))
				continue;
			DButtonIndex bi = data.buttons[i];
			// bi.index picks from System.Buttons; an index outside that array throws.
			DButton b = XGameValue.data.System.Buttons[bi.index];
			XButton xb = new XButton(OBitmap.LoadBitamp("Graphics/Button/" + b.image01),
					OBitmap.LoadBitamp("Graphics/Button/" + b.image02), "", null, false, false,
					XGameValue.data.System.textType, XGameValue.data.System.teShadowColor);
			xb.setX(bi.x);
			xb.setY(bi.y);
			xb.setZ(6100);
			xb.setOpactiy(0);
			xb.setFade(1, 10);
			xb.tag = COMMANDS[i];
			buttons[i] = xb;
		}
	}

	@Override
	public void dispose() {
		if (back != null)
			back.dispose();
		for (XButton b : buttons) {
			if (b != null)
				b.dispose();
		}
	}

	/** 回到游戏 */
	private void backGame() {
		dispose();
		for (CMessage msg : XGameValue.canvas.message) {
			msg.MsgboxFadeIn();
		}
		XVal.scene = new XSGame();
	}

	/**
	 * Back and Auto call backGame, which disposes by itself. Title disposes first, then hands
	 * control to CmdTitle on a new XSGame.
	 */
	private void command(String tag) {
		if (tag.equals("Back")) {
			backGame();
		} else if (tag.equals("Auto")) {
			XGameValue.system.autoRun = !XGameValue.system.autoRun;
			backGame();
		} else if (tag.equals("Exit")) {
			OrgPlayerActivity.ExitGameHandel();
		} else if (tag.equals("Title")) {
			dispose();
			new XSGame().CmdTitle();
		} else {
			dispose();
			if (tag.equals("Replay"))
				XVal.scene = new XSReplay();
			else if (tag.equals("CG"))
				XVal.scene = new XSCG(false);
			else if (tag.equals("BGM"))
				XVal.scene = new XSBGM(false);
			else if (tag.equals("Save"))
				XVal.scene = new XSFile(false, true);
			else if (tag.equals("Load"))
				XVal.scene = new XSFile(false, false);
			else if (tag.equals("Setting"))
				XVal.scene = new XSSystem(false);
			else if (tag.equals("AutoSpeed"))
				XVal.scene = new XSTVAutoPlaySpeed();
			else if (tag.equals("Shop"))
				XVal.scene = new XSShop();
		}
	}

	@Override
	public void update() {
		if (XInput.BackButton) {
			// Clearing the flag keeps the next scene from reading the same press.
			XInput.BackButton = false;
			XGameValue.data.System.SECancel.Play();
			backGame();
			return;
		}
		for (XButton b : buttons) {
			if (b == null)
				continue;
			b.update();
			if (b.isClick()) {
				// 两次点击模式：第一次只选中
				if (XGameValue.IsButtonTwice && !b.isMoved) {
					// Marks only the clicked button as selected. A second click on it then finds
					// isMoved true and runs the command.
					for (XButton o : buttons)
						if (o != null)
							o.isMoved = o == b;
					return;
				}
				XGameValue.data.System.SEClick.Play();
				command((String) b.tag);
				// Stops after one command, since the buttons may already be disposed.
				return;
			}
		}
	}
}
