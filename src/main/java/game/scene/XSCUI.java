/*
 * Shows a custom UI form, chosen by the index given to Bulid, as its own scene over the game, and
 * keeps its controls in step with game variables and strings. Init copies the form definition and
 * text style and sets up two interpreters. On the first update, the form's load event runs to the
 * end before setLayout builds the controls. After that, each frame steps the after-event,
 * refreshes every control from the variables, checks the back key, runs any clicked button's
 * events and polls buttons and bars. Global flags in XGameValue mark the form as open until
 * dispose clears them.
 */
package game.scene;

import android.graphics.Bitmap;
import android.util.Log;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XScrollbar;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.canvas.CMessage;
import game.data.DButton;
import game.data.DCustomUIData;
import game.data.DCustomUiItem;
import game.data.DEvent;
import game.interpreter.IMain;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.rbrs.XTOFont;
import main.test.opalyer.OrgPlayerActivity;

public class XSCUI extends SBase {

	/**
	 * Index into XGameValue.data.System.Cuis, set by Bulid and published to
	 * XGameValue.CUIFromIndex.
	 */
	private int FIndex;
	/**
	 * Text style and shadow colour copied from system data in Init and passed to every text draw.
	 */
	private int textType;
	private XColor teShadowColor;

	/**
	 * Created in Init, filled by setLayout, cleared and set to null by dispose.
	 */
	private List<XSprite> sprites;
	private List<XButton> buttons;
	private List<XScrollbar> bars;
	/**
	 * True from Init until setLayout has built the controls once.
	 */
	public boolean onLoad;
	/**
	 * Runs the form's loadEvent, all of it on the first update frame, before the controls exist.
	 */
	private IMain onloadInter;
	/**
	 * Runs the events of the last clicked button; null when no button events are pending.
	 */
	private IMain buttonInter;
	/**
	 * Runs the form's afterEvent, one step per later frame.
	 */
	private IMain loadingInter;
	private DCustomUIData data;
	/**
	 * Marks the first update frame, which runs the load event and the layout instead of the normal
	 * per-frame work.
	 */
	private boolean isInit;
	/**
	 * Frames counted since Init; clicks are ignored until it reaches waitFrames.
	 */
	private int count;
	private final int waitFrames = 15;
	/**
	 * Set when the clicked button's events contain call_pay, so dispose leaves buttonInter
	 * running.
	 */
	private boolean nextIsCallPay;
	/**
	 * Draw order for the next control; starts at 10000 and grows by 10 per control, so later
	 * controls sit above earlier ones.
	 */
	private int zBase;

	public XSCUI(int index) {
		super(index);
	}

	/**
	 * The argument must be an Integer form index, or the cast throws.
	 */
	@Override
	public void Bulid(Object arg) {
		FIndex = (Integer) arg;
		XGameValue.CUIFromIndex = FIndex;
	}

	/**
	 * When isUserVar is set, item.x and item.y are variable ids, not coordinates; for example x =
	 * 5 places the control at the value of variable 5.
	 */
	public int[] GetContrlPoint(DCustomUiItem item) {
		int[] point = {
				item.isUserVar ? XGameValue.system.vars.GetVar(item.x)
						: item.x,
				item.isUserVar ? XGameValue.system.vars.GetVar(item.y)
						: item.y };
		return point;
	}

	/**
	 * Builds one control from its definition by type: 0 button, 1 text from a string variable, 2
	 * number from an int variable, 3 image, 4 scroll bar; any other type adds nothing.
	 */
	private void loadControls(DCustomUiItem item) {
		int num = 0;
		switch (item.type) {
		case 0:

			// A variable-chosen index is one-based, so variable 3 picks button 2; a value of 0
			// gives -1, which the next step maps to the last button.
			int index = item.isUserIndex ? XGameValue.system.vars
					.GetVar(item.index) - 1 : item.index;
			try {
				XButton button;
				if (index == -1) {
					index = XGameValue.data.System.Buttons.length - 1;
				}
				// An index past the table gives an invisible 1x1 button that can still be clicked;
				// an index below -1 throws inside the try, so no button is added.
				if (index >= XGameValue.data.System.Buttons.length) {
					Bitmap empty = XBitmap.CBitmap(1, 1);
					button = new XButton(empty, null, "", null, false, true,
							textType, teShadowColor);
				} else {
					DButton dbutton = XGameValue.data.System.Buttons[index];
					Bitmap back = OBitmap.LoadBitamp("Graphics/Button/"
							+ dbutton.image01);
					Bitmap on = OBitmap.LoadBitamp("Graphics/Button/"
							+ dbutton.image02);
					button = new XButton(back, on, "", null, false, true,
							textType, teShadowColor);
				}
				int[] point = GetContrlPoint(item);
				button.setX(point[0]);
				button.setY(point[1]);
				button.index = index;
				// The item is kept as the tag so clicks and refreshes can find the control's
				// definition and events.
				button.tag = new Object();
				button.tag = item;
				button.setVisible(true);
				button.setZ(zBase);
				buttons.add(button);
			} catch (Exception c) {
				c.printStackTrace();
			}
			break;

		case 1:
			int fontx = 0, fonty = 0;
			num = XGameValue.system.string.GetString(item.index).split("|n").length;
			// The canvas is square, FontSize times num plus 5 on each side; with FontSize 20 and
			// num 2 it is 45 by 45.
			Bitmap b_str = XBitmap.CBitmap(
					XGameValue.data.System.FontSize * num + 5,
					XGameValue.data.System.FontSize * num + 5);
			
			
			XSprite sprite_str = new XSprite(b_str);
			XColor str_coclr=item.color ;
			String text = XGameValue.system.string.GetString(item.index);
			
			text = CMessage.TextAnalysis(text);
			// Empty text becomes one space, so the loop runs once and draws a blank glyph.
			if (text.equals(""))
				text = " ";
			while (text.length() > 0) {
				String x = text.substring(0, 1);
				text = text.substring(1, text.length());
				char mess = x.toCharArray()[0];
				// 200 starts a new line
				if (mess == 200) {
					fonty = fonty + XGameValue.data.System.FontSize;
					fontx = 0;
					continue;
				}
				// 202 is followed by a [r,g,b] colour
				if (mess == 202) {
					// The bracketed colour is cut off the text, and it colours every following
					// character until the next colour mark.
					String[] colorAndRest = CMessage.TextToTemp(text, "[", "]",
							"\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
					text = colorAndRest[1];
					str_coclr = new XColor(colorAndRest[0]);
					continue;
				}
				// The pen advance comes from the bitmap font width, or from XTOFont.GetHeight with
				// the sprite's paint when a vector font is used.
				int mw = 0;
				sprite_str.paint
						.setTextSize(XGameValue.data.System.FontSize);
				mw = XGameValue.data.System.FontSize;
				if (XGameValue.IsUserBitmapFont) {
					mw = XGameValue.font.GetWidth(x);
				} else {
					mw = XTOFont.GetHeight(x, sprite_str.paint);
				}
				// Bitmap glyphs are drawn a full FontSize above the line, vector text only
				// FontSize/3 - 3 above; with FontSize 24 on the first line that is y -24 against y
				// -5.
				if (XGameValue.IsUserBitmapFont) {
					sprite_str.drawBitmapText(x, fontx,
							fonty
									- XGameValue.data.System.FontSize,str_coclr ,
							XGameValue.data.System.FontSize, XGameValue.font.GetFont(x),textType,teShadowColor);
					sprite_str.updateBitmap();
				} else {
					sprite_str.drawText(x, fontx, fonty
							- XGameValue.data.System.FontSize / 3 + 3,
							str_coclr, XGameValue.data.System.FontSize, textType,teShadowColor);
					sprite_str.updateBitmap();
				}
				// Half-width and full-width spaces are drawn but do not move the pen, so the next
				// character takes their place.
				if (!x.equals(" ") && !x.equals("　")) {
					fontx = fontx + mw;
				}

			}
			sprite_str.visible = true;

			int[] point = GetContrlPoint(item);
			sprite_str.x = point[0];
			sprite_str.y = point[1];
			// The item is stored under "tag" and the source string under "text"; updateControl
			// compares "text" with the live string to decide when to redraw.
			sprite_str.tag = new Hashtable<String, Object>();
			((Hashtable<String, Object>) sprite_str.tag).put("tag", item);
			((Hashtable<String, Object>) sprite_str.tag).put("text",
					new String(XGameValue.system.string.GetString(item.index)));
			sprite_str.setZ(zBase);
			sprites.add(sprite_str);
			break;

		case 2:
			// For numbers, isUserIndex picks an image-digit font from image1; if image1 is empty,
			// plain text is used instead.
			boolean isTempImage = item.isUserIndex;
			if (isTempImage && item.image1.length() <= 0) {
				isTempImage = false;
			}

			Bitmap b = XBitmap.CBitmap(100, 100);
			XSprite sprite = new XSprite(b);

			if (!isTempImage) {
				// The text canvas allows FontSize per digit and then doubles it; value 123 at
				// FontSize 20 gives 120 by 20.
				num = 0;
				String data = String.valueOf(XGameValue.system.vars.GetVar(item.index));
				for (int i = 0; i < data.length(); i++) {
					num+= XGameValue.data.System.FontSize;
				}
				Bitmap temps = XBitmap.CBitmap(num*2,
						XGameValue.data.System.FontSize);
				sprite.setBitmap(temps);
				sprite.paint.setTextSize(XGameValue.data.System.FontSize);
				if (XGameValue.IsUserBitmapFont) {
					XGameValue.font.DrawBitmapFontS(sprite, String.valueOf(XGameValue.system.vars.GetVar(item.index)), 0, 0-XGameValue.data.System.FontSize, item.color,textType,teShadowColor);
				} else {
					sprite.drawText(String.valueOf(XGameValue.system.vars.GetVar(item.index)), 0, 0
							- XGameValue.data.System.FontSize / 3 + 3,
							item.color, XGameValue.data.System.FontSize,textType,teShadowColor);
				}
			} else {
				try {
					String src = item.image1;
					// The digit font is kept under "font" so updateControl can redraw with it and
					// dispose can release it.
					XTOFont font = new XTOFont(src);
					int w = font.GetNumWidth(XGameValue.system.vars.GetVar(item.index));
					int h = font.GetNumHeight();
					Bitmap temps = XBitmap.CBitmap(w, h);
					sprite.setBitmap(temps);
					if (XGameValue.IsUserBitmapFont) {
						XGameValue.font.DrawBitmapFontS(sprite, String.valueOf(XGameValue.system.vars.GetVar(item.index)), 0, 0
								- h / 2, item.color,textType,teShadowColor);
					} else {
						sprite.drawText(String.valueOf(XGameValue.system.vars.GetVar(item.index)), 0, 0
								- h / 3 + 3,
								item.color, h,textType,teShadowColor);
					}
					sprite.tag = new Hashtable<String, Object>();
					((Hashtable<String, Object>) sprite.tag).put("font", font);
				} catch (Exception c) {
					c.printStackTrace();
				}
			}
			sprite.visible = true;

			int[] point1 = GetContrlPoint(item);
			sprite.x = point1[0];
			sprite.y = point1[1];
			// The tag may already hold the "font" entry from the image-digit branch, so it is only
			// created when missing.
			if (sprite.tag == null) {
				sprite.tag = new Hashtable<String, Object>();
			}
			((Hashtable<String, Object>) sprite.tag).put("tag", item);
			((Hashtable<String, Object>) sprite.tag).put("text",
					XGameValue.system.vars.GetVar(item.index));
			sprite.setZ(zBase);
			sprites.add(sprite);

			break;

		case 3:

			// The image path comes from a string variable or image1 under Graphics/Other; doubled
			// forward slashes and double backslashes each become one slash.
			String src = ("Graphics/Other/" + (item.isUserString?
					XGameValue.system.string.GetString(item.stringIndex)
					: item.image1))
					.replace("//", "/").replace("\\\\","/");
			Bitmap bit = OBitmap.LoadBitamp(src);
			// A failed load falls back to a 1x1 bitmap, so the sprite and its tag still exist.
			if (bit == null) {
				bit = XBitmap.CBitmap(1, 1);
			}
			XSprite sprite1 = new XSprite(bit);
			sprite1.visible = true;
			int[] point2 = GetContrlPoint(item);
			sprite1.x = point2[0];
			sprite1.y = point2[1];
			sprite1.tag = new Hashtable<String, Object>();
			((Hashtable<String, Object>) sprite1.tag).put("tag", item);
			((Hashtable<String, Object>) sprite1.tag).put("text", src);
			sprite1.setZ(zBase);
			sprites.add(sprite1);
			break;
		// The bar's value and maximum come from the variables named by index and maxIndex; the
		// item is kept as the tag for later re-reads.
		case 4:

			String path = "Graphics/Other/";
			Bitmap back = OBitmap.LoadBitamp(path + item.image1);
			Bitmap on = OBitmap.LoadBitamp(path + item.image2);
			int value = XGameValue.system.vars.GetVar(item.index);
			int maxValue = XGameValue.system.vars.GetVar(item.maxIndex);
			XScrollbar bar = new XScrollbar(back, on, value, maxValue);
			int[] point3 = GetContrlPoint(item);
			bar.setX(point3[0]);
			bar.setY(point3[1]);
			bar.SetVisible(true);
			bar.setZ(zBase);
			bar.tag = item;
			bars.add(bar);
			break;
		}
	}

	@Override
	public void Init() {
		// An out-of-range form index aborts setup before any list is created; dispose() copes
		// because it null-checks buttons, sprites and bars, and update() returns to the game.
		if (FIndex < 0 || FIndex >= XGameValue.data.System.Cuis.length) {
			dispose();
			return;
		}
		// Global flags mark the form as open; dispose clears them.
		nextIsCallPay = false;
		XGameValue.logic.isCui = true;
		XGameValue.data.System.SEClick.Play();
		XGameValue.inSCui = true;
		textType=XGameValue.data.System.textType;
		teShadowColor=XGameValue.data.System.teShadowColor;
		this.data = XGameValue.data.System.Cuis[FIndex];
		this.onLoad = true;
		zBase = 10000;
		onloadInter = new IMain();
		// Each interpreter is pointed at its event list here, but nothing runs until update.
		onloadInter.JumpStory(this.data.loadEvent);
		onloadInter.isCui = true;
		loadingInter = new IMain();
		loadingInter.JumpStory(this.data.afterEvent);
		loadingInter.isCui = true;
		this.sprites = new ArrayList<XSprite>();
		this.buttons = new ArrayList<XButton>();
		this.bars = new ArrayList<XScrollbar>();
		this.isInit = true;
		count = 0;
	}

	/**
	 * Each click replaces any earlier button interpreter; the call_pay check is done first so
	 * dispose knows whether to end it.
	 */
	public void cmdButton(DCustomUiItem item) {
		buttonInter = new IMain();
		buttonInter.isCui = true;
		nextIsCallPay = containsCallpay(item.events);
		buttonInter.JumpStory(item.events);

	}

	/**
	 * True when any non-null event with at least one argument has call_pay as its first argument;
	 * the scan stops at the first match.
	 */
	public boolean containsCallpay(DEvent[] events) {
		boolean is = false;
		for (DEvent e1 : events) {
			if (e1 != null) {
				if (e1.Argc >= 1) {
					if (e1.Argv[0].equals("call_pay")) {
						is = true;
						break;
					}
				}
			}
		}
		return is;
	}

	/**
	 * Hides message boxes while controls are released, then shows them again. It also sets the
	 * lists to null and clears the form flags.
	 */
	@Override
	public void dispose() {

		Log.e("XGJU", "销毁高级UI");
		for (CMessage msg : XGameValue.canvas.message) {
			msg.MsgboxFadeOut();
		}
		if (buttons != null) {
			for (XButton button : buttons) {
				if (button != null) {
					button.dispose();
				}
			}
		}
		if (sprites != null) {
			for (XSprite sprite : sprites) {
				if (sprite != null) {
					sprite.dispose();
					// Every sprite built by loadControls has a Hashtable tag; number sprites with
					// a digit font also release that font here.
					if (((Hashtable<String, Object>) sprite.tag).get("font") != null) {
						((XTOFont) ((Hashtable<String, Object>) sprite.tag).get(
								"font")).DisposeNum();
					}
				}
			}
		}
		if (bars != null) {
			for (XScrollbar bar : bars) {
				if (bar != null) {
					bar.dispose();
				}
			}
		}
		if (buttons != null)
			buttons.clear();
		buttons = null;
		if (sprites != null)
			sprites.clear();
		sprites = null;
		if (bars != null)
			bars.clear();
		bars = null;
		XGameValue.inSCui = false;
		XGameValue.logic.isCui = false;
		onLoad = false;
		// A running call_pay sequence is left going after the form closes; any other button
		// sequence is told to end.
		if (!nextIsCallPay && buttonInter != null) {
			buttonInter.IsEnd = true;
		}
		for (CMessage msg : XGameValue.canvas.message) {
			msg.MsgboxFadeIn();
		}
		System.gc();

	}

	/**
	 * Runs only once, while onLoad is set; the first control gets z 10000, the third 10020.
	 */
	public void setLayout() {
		if (onLoad) {
			for (DCustomUiItem item : this.data.controls) {
				loadControls(item);
				zBase += 10;
			}
			onLoad = false;

		}
	}

	@Override
	public void update() {
		try {
			// Init left no form for an out-of-range index; the game scene takes over.
			if (this.data == null) {
				XVal.scene = new XSGame();
				return;
			}
			XGameValue.addScui();
			if(XVal.DEBUG){
				OrgPlayerActivity.displayBriefMemory(XVal.context);
			}
			// The load event is run to the end within this one frame, so the variables it sets are
			// already in place when setLayout reads them.
			if (isInit) {
				isInit = false;
				while (!onloadInter.IsFinish()) {
					onloadInter.UpdateSCUI(false);
				}
				setLayout();
			} else {
				if (!loadingInter.IsFinish()) {
					loadingInter.UpdateSCUI(false);
				}
				updateControl();
				updateClose();
				// While button events are still running, the frame returns early, so buttons and
				// bars are not polled and count does not advance.
				if (buttonInter != null) {
					if (!buttonInter.IsFinish()) {
						buttonInter.UpdateSCUI(true);
						return;
					} else {
						buttonInter = null;
					}

				}
				updateButton();
				updateBar();
			}
			count++;
			// After 100 frames the counter is reset to XVal.FPS, which keeps it bounded.
			if (count >= 100) {
				count = XVal.FPS;
			}
		} catch (Exception c) {
			c.printStackTrace();
		}
	}

	/**
	 * Re-reads each bar's value and maximum from the variables and redraws it every frame.
	 */
	public void updateBar() {
		for (XScrollbar bar : bars) {
			if (bar == null)
				continue;
			DCustomUiItem item = (DCustomUiItem) bar.tag;
			bar.setValue(XGameValue.system.vars.GetVar(item.index),
					XGameValue.system.vars.GetVar(item.maxIndex));
			bar.reDrawBar();
		}
	}

	/**
	 * Buttons are polled from last to first, so the control added last, drawn on top, wins. Only
	 * one click is handled per frame, and none before waitFrames frames have passed.
	 */
	public void updateButton() {
		for (int i = buttons.size() - 1; i >= 0; i--) {
			if (buttons.get(i) == null)
				continue;
			buttons.get(i).update();
			if (buttons.get(i).isClick() && count >= waitFrames) {

				cmdButton((DCustomUiItem) buttons.get(i).tag);
				break;
			}
		}
	}

	/**
	 * With isKeyExit the back key closes the form and returns to XSGame; without it the back key
	 * goes to the activity's exit handler.
	 */
	public void updateClose() {

		if (XInput.BackButton && data.isKeyExit) {
			XInput.BackButton = false;
			XInput.OnTouchDown = false;
			this.dispose();
			XVal.scene = new XSGame();
			XInput.BackButton = false;
		} else if (XInput.BackButton && !data.isKeyExit) {
			OrgPlayerActivity.ExitGameHandel();
		}
	}

	/**
	 * Brings every control up to date with the current variables each frame: button images, text,
	 * numbers and images are rebuilt only when their source changed, and all positions are
	 * re-read.
	 */
	public void updateControl() {

		for (XButton button : buttons) {
			DCustomUiItem item = (DCustomUiItem) button.tag;
			// Same one-based index rule as in loadControls; a changed result swaps the images and
			// plays the click sound.
			int index = item.isUserIndex ? XGameValue.system.vars
					.GetVar(item.index) - 1 : item.index;
			try {
				if (index == -1) {
					index = XGameValue.data.System.Buttons.length - 1;
				}
				if (index != button.index) {
					XGameValue.data.System.SEClick.Play();
					// The old z is captured and set again after the images change, so the button
					// keeps its layer.
					int bz = button.back.z;
					if (index >= XGameValue.data.System.Buttons.length) {
						Bitmap empty1 = XBitmap.CBitmap(1, 1);
						button.setBitmap(empty1, XBitmap.CBitmap(1, 1));
					} else {
						DButton dbutton = XGameValue.data.System.Buttons[index];
						Bitmap back = OBitmap.LoadBitamp("Graphics/Button/"
								+ dbutton.image01);
						button.setBitmap(OBitmap.LoadBitamp("Graphics/Button/"
								+ dbutton.image01),
								OBitmap.LoadBitamp("Graphics/Button/"
										+ dbutton.image02));
						button.back.dispose();
						button.back = new XSprite(back);
					}
					button.setZ(bz);
					button.index = index;
					button.setVisible(true);
				}
				int[] point = GetContrlPoint(item);
				button.setX(point[0]);
				button.setY(point[1]);
			} catch (Exception c) {
				c.printStackTrace();
			}
		}

		for (XSprite sprite_str : sprites) {

			DCustomUiItem item = (DCustomUiItem) ((Hashtable<String, Object>) sprite_str.tag).get("tag");
			if (item.type == 1) {
				if (!XGameValue.system.string.GetString(item.index).equals(
						(String) ((Hashtable<String, Object>) sprite_str.tag).get("text"))) {
					// Same character walk as in loadControls, except that spaces also move the pen
					// here.
					int fontx = 0, fonty = 0;
					int num = XGameValue.system.string.GetString(item.index).split(
							"|n").length;
					Bitmap b_str = XBitmap.CBitmap(
							XGameValue.data.System.FontSize * num + 5,
							XGameValue.data.System.FontSize * num + 5);
					sprite_str.setBitmap(b_str);
					XColor str_coclr=item.color ;
					String text = XGameValue.system.string.GetString(item.index);
					text = CMessage.TextAnalysis(text);
					
					while (text.length() > 0) {
						String x = text.substring(0, 1);
						text = text.substring(1, text.length());
						char mess = x.toCharArray()[0];
						if (mess == 200) {
							fonty = fonty + XGameValue.data.System.FontSize;
							fontx = 0;
							continue;
						}
						if (mess == 202) {
							String[] colorAndRest = CMessage.TextToTemp(text, "[", "]",
									"\\[([0-9| ]+,[0-9| ]+,[0-9| ]+)]");
							text = colorAndRest[1];
							str_coclr = new XColor(colorAndRest[0]);
							continue;
						}
						int mw = 0;
						mw = XGameValue.data.System.FontSize;
						if (XGameValue.IsUserBitmapFont) {
							mw = XGameValue.font.GetWidth(x);
						} else {
							mw = XTOFont.GetHeight(x, sprite_str.paint);
						}
						if (!XGameValue.IsUserBitmapFont) {
							sprite_str.drawText(x, fontx, fonty
									- XGameValue.data.System.FontSize / 3 + 3,
									str_coclr, XGameValue.data.System.FontSize,textType,teShadowColor);
						} else {
							sprite_str.drawBitmapText(x, fontx,
									fonty - XGameValue.data.System.FontSize,
									str_coclr, XGameValue.data.System.FontSize,
									XGameValue.font.GetFont(x),textType,teShadowColor);
						}
						sprite_str.updateBitmap();
						fontx = fontx + mw;
					}

					((Hashtable<String, Object>) sprite_str.tag).put("text",
							XGameValue.system.string.GetString(item.index));
				}

			} else if (item.type == 2) {
				// The stored Integer is unboxed, so the values are compared as numbers.
				if (XGameValue.system.vars.GetVar(item.index) != (Integer) ((Hashtable<String, Object>) sprite_str.tag)
						.get("text")) {
					boolean isTempImage = item.isUserIndex;
					if (isTempImage && item.image1.length() <= 0) {
						isTempImage = false;
					}
					if (!isTempImage) {
						int num = 0;
						String data = String.valueOf(XGameValue.system.vars.GetVar(item.index));
						for (int i = 0; i < data.length(); i++) {
							num+= XGameValue.data.System.FontSize;
						}
						// Here the canvas is one FontSize per digit wide, without doubling.
						Bitmap temps = XBitmap.CBitmap(num,
								XGameValue.data.System.FontSize);
						sprite_str.setBitmap(temps);
						sprite_str.paint.setTextSize(XGameValue.data.System.FontSize);
						if (!XGameValue.IsUserBitmapFont) {
							sprite_str.drawText(String.valueOf(XGameValue.system.vars.GetVar(item.index)), 0, 0
									- XGameValue.data.System.FontSize / 3 + 3,
									item.color, XGameValue.data.System.FontSize,textType,teShadowColor);
						} else {
							XGameValue.font.DrawBitmapFontS(sprite_str,String.valueOf(XGameValue.system.vars.GetVar(item.index)), 0, 0-XGameValue.data.System.FontSize,item.color, textType,teShadowColor);
						}
						sprite_str.updateBitmap();
					} else {
						// Image-digit numbers are redrawn with their stored font at the size of
						// the new value.
						XTOFont font = (XTOFont) ((Hashtable<String, Object>) sprite_str.tag).get("font");
						if (font != null) {
							Bitmap b = XBitmap.CBitmap(font.GetNumWidth(XGameValue.system.vars
									.GetVar(item.index)), font.GetNumHeight());
							sprite_str.setBitmap(b);
							font.DrawNumber(sprite_str, XGameValue.system.vars.GetVar(item.index),0,0);
						}
					}
					((Hashtable<String, Object>) sprite_str.tag).put("text",
							XGameValue.system.vars.GetVar(item.index));
				}

			} else if (item.type == 3) {

				String src = ("Graphics/Other/" + (item.isUserString?
						XGameValue.system.string.GetString(item.stringIndex):item.image1))
						.replace("//", "/").replace("\\\\","/");
				// The image is reloaded only when the path changes, and the new path is stored for
				// the next check.
				if (!src.equals((String) ((Hashtable<String, Object>) sprite_str.tag).get("text"))) {
					Bitmap bit = OBitmap.LoadBitamp(src);
					sprite_str.setBitmap(bit);
					((Hashtable<String, Object>) sprite_str.tag).put("text", src);

				}
			}
			int[] point1 = GetContrlPoint(item);
			sprite_str.x = point1[0];
			sprite_str.y = point1[1];

		}
		for (XScrollbar bar : bars) {
			DCustomUiItem item = (DCustomUiItem) bar.tag;
			int[] point3 = GetContrlPoint(item);
			bar.setValue(XGameValue.system.vars.GetVar(item.index),
					XGameValue.system.vars.GetVar(item.maxIndex));
			bar.reDrawBar();
			bar.setX(point3[0]);
			bar.setY(point3[1]);

		}
	}
}
