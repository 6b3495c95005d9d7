/*
 * The title screen. Init silences sounds, then either shows a logo or goes straight to the menu.
 * When the logo plays, update counts waitFrames down through the fade-in, then fadeOutLogo fades
 * it out, and once that wait ends StartNormal builds the background, buttons and BGM. Clicks map
 * each button's tag to a new scene. Update hides the canvas menu every frame, and dispose shows it
 * again.
 */
package game.scene;

import android.util.Log;

import es7xa.rt.XButton;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.data.DButton;
import game.data.DGameVariables;
import game.data.DTitle;

import main.rbrs.OAudio;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class XSTitle extends SBase
{
	private XSprite bg;
	private XButton[] buttons;
	private DTitle data;
	private XSprite log;
	private boolean logEnd;
	private boolean toTitle;
	private int waitFrames;
	private int fadeFrames;

	/**
	 * Set by Bulid. Init reads it to choose the logo path, and StartNormal reads it to decide
	 * whether BGM starts.
	 */
	private boolean isRun;// 是否是充分加载的

	public XSTitle(boolean isrun)
	{
		super(isrun);
	}

	@Override
	public void Bulid(Object value)
	{
		// A non-Boolean value throws ClassCastException, and null throws on unboxing.
		isRun = (Boolean) value;

	}

	@Override
	public void Init()
	{
		if (XGameValue.canvas != null)
		{
			XGameValue.canvas.Clear();
		}

		data = XGameValue.data.System.Title;
		OAudio.StopSE();
		OAudio.StopBGS();
		OAudio.StopVoice();
		Log.d("isrun", isRun + "");
		// The logo is shown only when it is enabled, has a non-empty image name, and isRun is
		// true. Otherwise the menu is built at once.
		if (data.showLogo && data.logoImage.name.length() > 0 && isRun)
		{
			fadeFrames = 30;
			StartLogo();
		} else
		{
			fadeFrames = 15;
			StartNormal();
		}
	}

	private void StartLogo()
	{

		log = new XSprite(
				OBitmap.LoadBitamp("Graphics/UI/" + data.logoImage));
		log.x = 0;
		log.y = 0;
		log.fadeTo(1.0F, fadeFrames);
		// update returns early until this countdown reaches 0, so nothing else happens while the
		// fade runs.
		waitFrames = fadeFrames;
	}

	private void StartNormal()
	{
		// Resetting toTitle while logEnd stays true means neither StartNormal nor fadeOutLogo
		// fires again on later frames.
		toTitle = false;
		bg = new XSprite(OBitmap.LoadBitamp("Graphics/Background/"
				+ data.titleImage));
		buttons = new XButton[data.buttons.length];
		// Tags are assigned by position, so data.buttons may hold at most six entries or array[i]
		// throws.
		String[] array = { "NewGame", "LoadGame", "CG", "BGM", "Setting",
				"Exit" };
		for (int i = 0; i < buttons.length; i++)
		{

			DButton b = XGameValue.data.System.Buttons[data.buttons[i].index];
			// A button is created only when both images are set. Otherwise its slot stays null,
			// and every later loop skips null slots.
			if ((!b.image01.IsNil()) && (!b.image02.IsNil()))
			{
				XButton xb = new XButton(OBitmap.LoadBitamp("Graphics/Button/"
						+ b.image01), OBitmap.LoadBitamp("Graphics/Button/"
						+ b.image02), "", null, false, false,
						XGameValue.data.System.textType,
						XGameValue.data.System.teShadowColor);
				xb.setX(data.buttons[i].x);
				xb.setY(data.buttons[i].y);
				xb.setVisible(true);
				xb.tag = array[i];
				buttons[i] = xb;
			}

		}
		// BGM starts only on a full run. A nil file stops any BGM that is playing.
		if (!data.bgm.FileName.IsNil())
		{
			if (isRun)
				OAudio.StartBGM("Audio/BGM/" + data.bgm.FileName.name,
						data.bgm.Volume);
		} else
		{
			OAudio.StopBGM();
		}
	}

	public void buttonClick(XButton b)
	{
		// Each scene branch disposes this screen before installing the next. Exit does neither.
		if (b.tag.equals("NewGame"))
		{
			// 发送新游戏数据
			XSGame.PostURL(4002);
			XGameValue.system.vars = new DGameVariables();
			XGameValue.logic.JumpStory(XGameValue.data.System.StartStoryId);
			dispose();
			XVal.scene = new XSGame();
			OAudio.BgmFade(2);
		} else if (b.tag.equals("LoadGame"))
		{
			dispose();
			XVal.scene = new XSFile(true, false);
		} else if (b.tag.equals("CG"))
		{
			dispose();
			XVal.scene = new XSCG(true);
		} else if (b.tag.equals("BGM"))
		{
			dispose();
			XVal.scene = new XSBGM(true);
		} else if (b.tag.equals("Setting"))
		{
			dispose();
			XVal.scene = new XSSystem(true);
		} else if (b.tag.equals("Exit"))
		{
			OrgPlayerActivity.ExitGame();
		}
	}

	@Override
	public void dispose()
	{
		XGameValue.canvas.menu.setVisible(true);
		if (XGameValue.canvas.xMenuOrg != null)
		{
			XGameValue.canvas.xMenuOrg.setVisible(true);
		}
		if (log != null)
			log.dispose();
		if (bg != null)
			bg.dispose();
		if (buttons != null)
		{
			for (XButton b : buttons)
			{
				if (b != null)

					b.dispose();
			}
		}
	}

	public void fadeOutLogo()
	{
		if (data.showLogo && !logEnd && !toTitle && log != null)
		{
			log.fadeTo(0, fadeFrames);
			waitFrames = fadeFrames;
			toTitle = true;
			logEnd = true;
		}
	}

	@Override
	public void update()
	{
		 // The flag is cleared first so one back press triggers only one exit request.
		 if (XInput.BackButton) {
	            XInput.BackButton = false;
	            OrgPlayerActivity.ExitGameHandel();
	        }
		XGameValue.canvas.menu.setVisible(false);
		XGameValue.canvas.menu.update();
		if (XGameValue.canvas.xMenuOrg != null)
		{
			XGameValue.canvas.xMenuOrg.setVisible(false);
			XGameValue.canvas.xMenuOrg.update();
		}
		if (waitFrames > 0)
		{
			waitFrames -= 1;
			return;
		}
		// With no logo, this reaches fadeOutLogo, which does nothing because log is null.
		if (toTitle && logEnd)
		{
			StartNormal();
		} else
		{
			fadeOutLogo();

		}
		if (this.buttons != null)
		{
			for (XButton b : buttons)
			{

				if (b != null)
				{
					b.update();
					if (b.isClick())
					{
						// In two-tap mode, the first click only marks the button and unmarks the
						// others. A second click on the already marked button plays the sound and
						// acts.
						if (XGameValue.IsButtonTwice)
						{
							if (!b.isMoved)
							{
								b.isMoved = true;
								for (int i = 0; i < buttons.length; i++)
								{
									if (buttons[i] != b)
									{
										// Null slots throw inside the try and are caught, so the
										// loop reaches every other button.
										try
										{
											buttons[i].isMoved = false;
										} catch (Exception e)
										{
											e.printStackTrace();
										}

									}
								}
							} else
							{
								XGameValue.data.System.SEClick.Play();
								buttonClick(b);
								// The loop stops after buttonClick because that call may already
								// have disposed the buttons.
								break;
							}
						} else
						{
							XGameValue.data.System.SEClick.Play();
							buttonClick(b);
							break;
						}
					}
				}

			}
		}

	}
}
