/*
 * Shows the save/load slot screen: Init builds a grid of up to twelve slot buttons inside a
 * scrolling viewport, plus a background and a close button. update drives the fades, touch and
 * TV-key input, and dispatches slot clicks to cmdSave or cmdLoad according to IsSave. Leaving the
 * screen fades everything out over five updates and then calls dispose, which picks the next
 * scene. The static Load and Save do the same disk work without a screen. They share the
 * XGameValue.saveBitmap field with cmdSave, and each of them recycles it and clears it to null
 * afterwards.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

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
import game.data.DSaveData;
import game.data.DSaveFile;

import java.io.File;

import main.zhangyue.APopToastTip;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class XSFile extends SBase {
	private XSprite tempTitle;
	private XSprite tipBackSprite;
	// 关闭按钮
	private XButton closeButton;
	// 读档按钮
	private XButton[] buttons;
	// 是否从标题界面进入
	private boolean FTitle;
	// 是否为存档界面
	private boolean IsSave;
	// 是否显示提示
	private boolean IsShow = false;
	// 背景精灵
	private XSprite back;
	// 淡入 淡出 时间
	private int wait;
	// 是否等待退出
	private boolean isExit;
	// 文字样式
	private int textType;
	/**
	 * Shadow colour passed with textType to every button and every text draw, copied from the
	 * system data in Init.
	 */
	private XColor teShadowColor;

	// 窗口大小
	private XViewport viewport;
	// 最底部
	private int endPos;
	// 确定按钮
	private XButton okButton;
	/**
	 * Copied from XGameValue.CUIFromIndex in Init; nothing else here reads it.
	 */
	private int CUIIndex;
	private DSaveData data;
	// 提示栏
	private XSprite textLeftSprite;
	private XSprite textRightSprite;
	private XSprite textFlowerSprite;

	/**
	 * Set only after a successful cmdLoad, so that dispose switches to the game scene even when
	 * the screen was opened from the title.
	 */
	boolean ifLoad = false;

	/**
	 * 构造函数
	 */
	public XSFile(boolean FTitle, boolean IsSave) {
		// Both flags travel as one array through the base constructor and are unpacked again in
		// Bulid.
		super(new boolean[] { FTitle, IsSave });
	}

	/**
	 * 读取存档
	 */
	public static void Load(int index, boolean check) {
		// A state of 0 means the slot was loaded and -1 means the save is not part of the current
		// game data; any other value does nothing.
		int state = DSaveFile.LoadData(index);
		if (state == 0) {
			// With check set, a successful load removes the slot's save file and its thumbnail
			// from GamePath.
			if (check == true) {
				String path = XGameValue.GamePath
						+ "save" + index + ".oge";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				path = XGameValue.GamePath
						+ "save_pic" + index + ".jpg0";
				file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		} else if (state == -1) {
			((OrgPlayerActivity) XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					APopToastTip
							.showTextToast(
									XVal.context,
									"您读取的存档并没有包含在您当前的游戏数据中\n您需要更新一下章节内容");
				}
			});

		}
	}

	/**
	 * 写入存档
	 */
	public static void Save(int index) {
		DSaveFile.SaveData(index);
		// 获取当前画面
		XGameValue.saveBitmap = XGameValue.MakeScene();
		if (XGameValue.saveBitmap != null) {
			OBitmap.saveBmp(
					"save_pic" + index + ".jpg0", XGameValue.saveBitmap,
					Bitmap.CompressFormat.JPEG);
		}
		// The shared bitmap is recycled and cleared, so no later save or dispose sees a stale
		// capture.
		if (XGameValue.saveBitmap != null && !XGameValue.saveBitmap.isRecycled()) {
			XGameValue.saveBitmap.recycle();
		}
		XGameValue.saveBitmap = null;
	}

	/**
	 * 生成颜色位图
	 */
	private Bitmap colorToBitmap(int width, int height, XColor color) {
		Bitmap bitmap = XBitmap.CBitmap(width, height);
		// With a null colour the bitmap comes back as created, with nothing drawn on it.
		if (color != null) {
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColor(color.CColor());
			canvas.drawRect(new Rect(0, 0, width, height), paint);
		}
		return bitmap;
	}

	/**
	 * 释放提示信息
	 */
	private void disposeTip() {
		// 提示背景
		if (tipBackSprite != null) {
			tipBackSprite.dispose();
			tipBackSprite = null;
		}
		// 提示文字
		if (textLeftSprite != null) {
			textLeftSprite.dispose();
			textLeftSprite = null;
		}
		if (textRightSprite != null) {
			textRightSprite.dispose();
			textRightSprite = null;
		}
		if (textFlowerSprite != null) {
			textFlowerSprite.dispose();
			textFlowerSprite = null;
		}
		// 确定按钮
		if (okButton != null) {
			okButton.dispose();
			okButton = null;
		}
		// Clearing IsShow lets update process input again.
		IsShow = false;
	}

	/**
	 * 测量文字宽度
	 */
	private float getAdvanceWidth(String msg, int size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
		return paint.measureText(msg);
	}

	/**
	 * 显示提示
	 */
	private void showTip() {
		disposeTip();

		IsShow = true;
		// 背景
		tipBackSprite = new XSprite(345, 149, new XColor(255, 255, 255));
		tipBackSprite.x = (XVal.GWidth - tipBackSprite.width) / 2;
		tipBackSprite.y = (XVal.GHeight - tipBackSprite.height - 46) / 2;
		tipBackSprite.setZ(8000);
		// 确定按钮
		okButton = new XButton(colorToBitmap(345, 46, new XColor(245, 245, 245)),
				null, "temp", null, false, false, 1, new XColor(245, 245, 245));
		okButton.setX(tipBackSprite.x);
		okButton.setY(tipBackSprite.y + tipBackSprite.height);
		okButton.setZ(tipBackSprite.z + 1);
		okButton.setFade(1, 1);
		// 信息提示
		// 左侧文字
		textLeftSprite = new XSprite(24, 27, new XColor(0, 0, 0, 0));
		textLeftSprite.setZ(tipBackSprite.z + 1);
		// 小花
		textFlowerSprite = new XSprite(XBitmap
				.ABitmap("system/newalone/flowers.png"));
		textFlowerSprite.setZ(textLeftSprite.z);
		// 右侧文字
		textRightSprite = new XSprite(184, textLeftSprite.height, new XColor(0,
				0, 0, 0));
		textRightSprite.setZ(textLeftSprite.z);

		// With the 149 panel height, (149 - 55.2) / 3 = 31.27 truncates to 31, which spaces the
		// heading line and the text row.
		int margY = (int) ((tipBackSprite.height - 55.199999999999996) / 3);

		// 左侧精灵
		textLeftSprite.x = (tipBackSprite.x + ((tipBackSprite.width
				- textLeftSprite.width - textFlowerSprite.width - textRightSprite.width) / 2));
		textLeftSprite.y = (tipBackSprite.y + 23 + margY * 2);
		// 小花
		textFlowerSprite.x = textLeftSprite.x + textLeftSprite.width;
		textFlowerSprite.y = textLeftSprite.y;
		// 右侧
		textRightSprite.x = textFlowerSprite.x + textFlowerSprite.width;
		textRightSprite.y = textLeftSprite.y;

		// 确定按钮文字
		okButton.draw1.drawText("好", (okButton.width() - 23) / 2, (int) ((okButton
				.height() - 27.599999999999998) / 2.0), new XColor(255, 102, 0), 23, 0, new XColor(255, 102, 0));

		tipBackSprite.drawText("您现在只有一个存档位哦", (tipBackSprite.width - 253) / 2,
				margY, new XColor(67, 67, 67), 23, 0, new XColor(67, 67, 67));

		textLeftSprite.drawText("送", 0, 0, new XColor(67, 67, 67), 23, 0, new XColor(67, 67, 67));

		textRightSprite.drawText("后可开启所有存档", 0, 0, new XColor(67, 67, 67), 23, 0, new XColor(67, 67, 67));

	}

	/**
	 * 生成
	 */
	@Override
	public void Bulid(Object obj) {
		// obj is the two-element array built in the constructor: index 0 is FTitle and index 1 is
		// IsSave.
		boolean[] b = (boolean[]) obj;
		FTitle = b[0];
		IsSave = b[1];
	}

	/**
	 * 返回
	 */
	public void CmdBack() {
		// From the title the scene switches at once, with no fade. Otherwise a fade-out starts,
		// and update disposes the screen when it ends.
		if (FTitle) {
			XVal.scene = new XSTitle(false);
			dispose();
		} else {
			FadeScene(1, 0, true);
		}
	}

	/**
	 * 保存或读取
	 */
	public void CmdClick(int index) {
		if (IsSave) {
			cmdSave(index);
		} else {
			cmdLoad(index);
		}
	}

	/**
	 * 场景淡入淡出
	 */
	public void FadeScene(float fromOpacity, float toOpacity, boolean isExit) {
		// wait counts update calls. update ignores input until it reaches 0, and when isExit is
		// set it then disposes the screen.
		wait = 5;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOpactiy(fromOpacity);
			buttons[i].setFade(toOpacity, wait);
		}
		closeButton.setOpactiy(fromOpacity);
		closeButton.setFade(toOpacity, wait);
		back.opacity = fromOpacity;
		back.fadeTo(toOpacity, wait);
		this.isExit = isExit;
	}

	/**
	 * 初始化
	 */
	@Override
	public void Init() {
		// 系统获取
		XGameValue.data.System.SEClick.Play();
		textType = XGameValue.data.System.textType;
		teShadowColor = XGameValue.data.System.teShadowColor;
		// 获取界面索引
		CUIIndex = XGameValue.CUIFromIndex;
		// 获取当前存档数据
		data = XGameValue.data.System.SaveData;
		// 获取标题界面图片
		if (FTitle) {
			// The title image sits at z 5999, just below the background at 6000, so it shows
			// behind this screen.
			tempTitle = new XSprite(
					OBitmap.LoadBitamp("Graphics/Background/"
							+ XGameValue.data.System.Title.titleImage));
			tempTitle.setZ(5999);
		}
		// 获取背景图片
		if (!data.backImage.IsNil()) {
			back = new XSprite(OBitmap.LoadBitamp("Graphics/UI/"
					+ data.backImage));
		} else {
			back = new XSprite(XBitmap.CBitmap(1, 1));
		}
		back.setZ(6000);
		// 获取返回按钮
		DButton dbutton = XGameValue.data.System.Buttons[data.closeButton.index];
		closeButton = new XButton(OBitmap.LoadBitamp("Graphics/Button/"
				+ dbutton.image01), OBitmap.LoadBitamp("Graphics/Button/"
				+ dbutton.image02), "", null, false, true, textType, teShadowColor);
		closeButton.setZ(6003);
		closeButton.setX(data.closeButton.x);
		closeButton.setY(data.closeButton.y);
		closeButton.setVisible(true);
		closeButton.tag = "Back";
		// An index of -1 keeps the close button apart from the slot buttons, which use 0 and up.
		closeButton.index = -1;
		// 创建按钮数组
		buttons = new XButton[(data.max > 12) ? 12 : data.max];
		// 游戏窗口
		viewport = new XViewport(data.viewport.x, data.viewport.y,
				data.viewport.width, data.viewport.height);
		viewport.setZ(6002);
		// 设置文件按钮
		dbutton = XGameValue.data.System.Buttons[data.backButton.index];
		Bitmap bn01 = OBitmap.LoadBitamp("Graphics/Button/"
				+ dbutton.image01);
		Bitmap bn02 = OBitmap.LoadBitamp("Graphics/Button/"
				+ dbutton.image02);
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = SetButton(i, bn01, bn02);
		}
		// 场景淡入淡出
		FadeScene(0, 1, false);
		// 获取最大长度
		endPos = (int) ((float) buttons.length / data.column) * data.spanRow
				+ buttons[0].height() - viewport.height;

	}

	/**
	 * 设置按钮
	 */
	public XButton SetButton(int index, Bitmap bn01, Bitmap bn02) {
		XButton button = new XButton(bn01, bn02, "", viewport, true, false, textType, teShadowColor);
		// 设置按钮属性
		int x = index % data.column;
		int y = index / data.column;
		x *= data.spanCol;
		y *= data.spanRow;

		button.setX(x);
		button.setY(y);
		button.setVisible(true);
		button.tag = "Click";

		// On TV the first slot starts selected, so the arrow and enter keys have a starting point.
		if ((XVal.isTV) && (index == 0)) {
			button.isMoved = true;
		}

		button.index = index;
		// 判断当前位置是否有存档
		String[] info = DSaveFile.ReadHead(index);
		if (info != null) {
			// 显示缩略图
			if (data.showMinPic
					&& new File(XGameValue.GamePath
							+ "save_pic" + index + ".jpg0")
							.exists()) {
				Canvas c = new Canvas(button.getSprite().getBitmap());
				Bitmap b = OBitmap.LoadBitampAllPath(
						XGameValue.GamePath
								+ "save_pic" + index
								+ ".jpg", null);
				if (b != null) {
					c.drawBitmap(b, data.picX, data.picY, new Paint());
					b.recycle();
				}
			}
			// 显示日期
			if (data.showDate) {
				// System text is drawn at 80% of the font size. Bitmap-font text is shifted up by
				// half the font size to sit on the same baseline.
				if (!XGameValue.IsUserBitmapFont) {
					button.getSprite().drawText(info[0], data.dateX, data.dateY,
							XGameValue.data.System.FontUiColor,
							(int) (XGameValue.data.System.FontSize * 0.8), textType, teShadowColor);
				} else {
					XGameValue.font
							.DrawBitmapFontS(button.getSprite(), info[0],
									data.dateX, data.dateY
											- (int) (XGameValue.data.System.FontSize * 0.5),
									XGameValue.data.System.FontUiColor, textType, teShadowColor);
				}
				button.getSprite().updateBitmap();

			}
			// 显示地图名
			if (data.showMapName) {
				if (!XGameValue.IsUserBitmapFont) {
					button.getSprite().drawText(info[1], data.nameX, data.nameY,
							XGameValue.data.System.FontUiColor,
							(int) (XGameValue.data.System.FontSize * 0.8), textType, teShadowColor);
				} else {
					XGameValue.font
							.DrawBitmapFontS(button.getSprite(), info[1],
									data.nameX, data.nameY
											- (int) (XGameValue.data.System.FontSize * 0.5),
									XGameValue.data.System.FontUiColor, textType, teShadowColor);
				}
				button.getSprite().updateBitmap();
			}
		}
		return button;
	}

	/**
	 * 读取
	 */
	public void cmdLoad(int index) {
		// 判断是否可以读入
		int state = DSaveFile.LoadData(index);
		// On success the screen only fades out; dispose then moves on to the game scene because
		// ifLoad is set.
		if (state == 0) {
			ifLoad = true;
			FadeScene(1, 0, true);
		} else if (state == -1) {
			((OrgPlayerActivity) XVal.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					APopToastTip
							.showTextToast(
									XVal.context,
									"您读取的存档并没有包含在您当前的游戏数据中\n您需要更新一下章节内容");
				}
			});

		}
	}

	/**
	 * 保存
	 */
	public void cmdSave(int index) {
		DSaveFile.SaveData(index);
		// 获取当前画面
		XGameValue.saveBitmap = XGameValue.MakeScene();
		if (XGameValue.saveBitmap != null) {
			OBitmap.saveBmp(
					"save_pic" + index + ".jpg0", XGameValue.saveBitmap,
					Bitmap.CompressFormat.JPEG);
		}
		// The slot is redrawn from the new header and thumbnail on disk before the screen closes.
		updateButtonDraw(index);
		if (XGameValue.saveBitmap != null && !XGameValue.saveBitmap.isRecycled()) {
			XGameValue.saveBitmap.recycle();
		}
		XGameValue.saveBitmap = null;
		// Saving always leaves the screen, the same way the close button does.
		CmdBack();
	}

	/**
	 * 资源释放
	 */
	@Override
	public void dispose() {
		disposeTip();
		// tempTitle exists only when FTitle is set, so it is disposed only in that case.
		if (FTitle) {
			tempTitle.dispose();
		}
		if (!FTitle) {
			// Returning to the game fades its message boxes back in.
			for (CMessage i : XGameValue.canvas.message)
				i.MsgboxFadeIn();
		}

		back.dispose();
		closeButton.dispose();
		if (buttons != null) {
			for (XButton i : buttons) {
				if (i != null) {
					i.dispose();
				}
			}
		}
		if (XGameValue.saveBitmap != null && !XGameValue.saveBitmap.isRecycled()) {
			XGameValue.saveBitmap.recycle();
		}
		XGameValue.saveBitmap = null;
		// With neither a load nor an in-game return, the scene is left as CmdBack set it, which is
		// the title.
		if (ifLoad) {
			XVal.scene = new XSGame();
			if (viewport != null) {
				viewport.dispose();
				viewport = null;
			}
		} else {
			if (viewport != null) {
				viewport.dispose();
				viewport = null;
			}
			if (!FTitle) {
				XVal.scene = new XSGame();
			}
		}
	}

	/**
	 * 更新
	 */
	@Override
	public void update() {
		// While a fade runs, all input is ignored.
		if (wait > 0) {
			wait--;
			if (isExit && wait == 0) {
				dispose();
			}
		} else if (okButton != null && okButton.isClick()) {
			disposeTip();
		}
		// 提示显示中不处理点击
		else if (IsShow) {
		} else {
			if (updateMove()) {
				// 移动中不处理点击
			} else {
				// 更新点击事件
				updateButton();
				updateTvKey();
			}
		}
	}

	/**
	 * 更新按钮
	 */
	public void updateButton() {
		closeButton.update();
		// The system back key counts as a click on the close button. The flag is cleared so one
		// press acts only once.
		if (closeButton.isClick() || XInput.BackButton) {
			XInput.BackButton = false;
			XGameValue.data.System.SEClick.Play();
			CmdBack();
		} else {
			for (XButton i : buttons) {
				i.update();
				// 判断两次的逻辑
				if (i.isClick()) {
					// In two-tap mode the first tap only selects the slot and deselects all
					// others; a second tap on the selected slot runs the save or load.
					if (XGameValue.IsButtonTwice) {
						if (!i.isMoved) {
							i.isMoved = true;
							for (XButton i2 : buttons) {
								if (i2 != i) {
									i2.isMoved = false;
								}
							}
						}else{
							XGameValue.data.System.SEClick.Play();
							CmdClick(i.index);
						}
					} else {
						XGameValue.data.System.SEClick.Play();
						CmdClick(i.index);
					}
				}
			}
		}
	}

	/**
	 * 更新按钮绘制
	 */
	public void updateButtonDraw(int index) {
		// index must match one of the slot buttons; otherwise button stays null.
		XButton button = null;
		for (int x = 0; x < buttons.length; x++) {
			if (buttons[x].index == index) {
				button = buttons[x];
				break;
			}
		}

		// 读取存档信息
		String[] info = DSaveFile.ReadHead(index);
		// The old drawing is cleared first, so that an overwritten slot does not show text on top
		// of text.
		button.getSprite().clearBitmap();
		// 显示日期
		if (data.showDate) {
			// Unlike SetButton, text is drawn here at the full font size, and bitmap fonts are
			// shifted up by a quarter of the size.
			button.getSprite().paint
					.setTextSize(XGameValue.data.System.FontSize);
			if (!XGameValue.IsUserBitmapFont) {
				button.getSprite().drawText(info[0], data.dateX,
						data.dateY, XGameValue.data.System.FontUiColor,
						XGameValue.data.System.FontSize, textType, teShadowColor);
			} else {
				XGameValue.font.DrawBitmapFontS(button.getSprite(), info[0],
						data.dateX, data.dateY
								- (int) (XGameValue.data.System.FontSize * 0.25),
						XGameValue.data.System.FontUiColor,textType, teShadowColor);
			}
			button.getSprite().updateBitmap();

		}
		// 显示地图名
		if (data.showMapName) {
			button.getSprite().paint
					.setTextSize(XGameValue.data.System.FontSize);
			if (!XGameValue.IsUserBitmapFont) {
				button.getSprite().drawText(info[1], data.nameX,
						data.nameY, XGameValue.data.System.FontUiColor,
						XGameValue.data.System.FontSize, textType, teShadowColor);
			} else {
				XGameValue.font.DrawBitmapFontS(button.getSprite(), info[1],
						data.nameX, data.nameY
								- (int) (XGameValue.data.System.FontSize * 0.25),
						XGameValue.data.System.FontUiColor, textType, teShadowColor);
			}
			button.getSprite().updateBitmap();
		}
		// 显示缩略图
		if (new File(XGameValue.GamePath
				+ "save_pic" + index + ".jpg0").exists()) {
			Canvas c = new Canvas(button.getSprite().getBitmap());
			Bitmap b = OBitmap.LoadBitampAllPath(
					XGameValue.GamePath
							+ "save_pic" + index
							+ ".jpg", null);
			if (b != null) {
				c.drawBitmap(b, data.picX, data.picY, new Paint());
				b.recycle();
			}
		}
	}

	/**
	 * 更新移动精灵
	 */
	public boolean updateMove() {
		// Returning true would make update skip button and key handling for that frame.
		return false;
	}

	/**
	 * 更新TV
	 */
	public void updateTvKey() {
		if (XVal.isTV) {
			// 确认键
			if (XInput.OnTouchEnterKey) {
				// Keys are cleared right after being read, so one press moves or confirms only
				// once.
				XInput.clearAllKey();
				for (XButton i : buttons) {
					if (i != null) {
						try {
						if (i.isMoved) {
							CmdClick(i.index);
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (XInput.OnTouchLeftKey) {
				XInput.clearAllKey();
				for (int x = 0; x < buttons.length; x++) {
					if (buttons[x] != null) {
						try {
						if (buttons[x].isMoved) {
							// Moves left to the previous non-null slot. From slot 0, y becomes -1,
							// wraps to the last index, and the loop stops there.
							int y = x - 1;
							// 向左移动，直到有精灵为止
							while ((y < 0) || (y >= buttons.length) || (buttons[y] == null)) {
								if (--y < 0) {
									y = buttons.length - 1;
								}
							}
							buttons[y].isMoved = true;
							buttons[x].isMoved = false;
							break;
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (XInput.OnTouchRightKey) {
				XInput.clearAllKey();
				for (int x = 0; x < buttons.length; x++) {
					if (buttons[x] != null) {
						try {
						if (buttons[x].isMoved) {
							// Moves right to the next non-null slot. From the last slot, y goes
							// past the end and wraps to 0.
							int y = x + 1;
							// 向右移动，直到有精灵为止
							while ((y < 0) || (y >= buttons.length) || (buttons[y] == null)) {
								y++;
								if (y >= buttons.length) {
									y = 0;
								}
							}
							buttons[y].isMoved = true;
							buttons[x].isMoved = false;
							break;
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (XInput.OnTouchUpKey) {
				XInput.clearAllKey();
				// Each press scrolls 30 pixels. oy is kept between -endPos and 0, so the grid
				// cannot move past its top or bottom.
				viewport.oy += 30;
				if (viewport.oy >= 0) {
					viewport.oy = 0;
				}
			} else if (XInput.OnTouchDownKey) {
				XInput.clearAllKey();
				viewport.oy -= 30;
				if (viewport.oy <= endPos * -1) {
					viewport.oy = endPos * -1;
				}
			}
		}
	}

}
