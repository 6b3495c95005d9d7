/*
 * Holds the game runtime's global state in static fields: display and font settings, resource
 * maps, the loaded data, canvas and interpreter objects, paths and server URLs. The fields are
 * read and written from anywhere in the app. addScui swaps in a fresh XSCUI scene when a reopen
 * has been flagged. MakeScene renders a screenshot by drawing the canvas layers in a fixed order
 * onto a full-size bitmap through the per-sprite helper drawBitmap. It then scales that bitmap by
 * the save-data zoom percentage.
 */
package main.rbrs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import es7xa.rt.XButton;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import game.canvas.CMain;
import game.data.DGameSystem;
import game.data.DMain;
import game.data.DMovePic;
import game.interpreter.IMain;
import game.scene.XSCUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import main.hot.HotPath;

public class XGameValue {

	public static int AutoWaitCount = 60;// 默认自动等待计数
	public static float fpsZoom = 1.0f;

	public static int DataVersion;

	public static String fileurl;

	/**
	 * 游戏路径
	 */
	public static String GamePath = "";

	/**
	 * 是否放大
	 */
	public static boolean IsZoom = true;

	/**
	 * 抗锯齿
	 */
	public static boolean IsAntiAlias = true;

	/**
	 * 高品质抗锯齿
	 */
	public static boolean IsHeightAntiAnias = true;

	/**
	 * 是否使用位图字体
	 */
	public static boolean IsUserBitmapFont = true;

	/**
	 * 用户选择的阅读速度
	 */
	public static int ReadSpeed = 2;

	/**
	 * 显示游戏图片的路径
	 */
	public static final String XOtherPath = "Graphics/Other/";
	/**
	 * Asset folders relative to the game directory, alongside XOtherPath.
	 */
	public static final String XUIPath = "Graphics/UI/";
	public static final String XButtonPath = "Graphics/Button/";

	/**
	 * Does nothing unless inSCuiOpenScui is set and the current scene is an XSCUI. The old scene
	 * is disposed before a new one is built from CUIFromIndex. The flag is then cleared, so one
	 * request gives one rebuild. If the scene is some other type, the flag stays set for a later
	 * call.
	 */
	public static void addScui() {
		if (XGameValue.inSCuiOpenScui)
			if (XVal.scene instanceof XSCUI) {
				XVal.scene.dispose();
				XVal.scene = null;
				XVal.scene = new XSCUI(CUIFromIndex);
				inSCuiOpenScui = false;
			}
	}

	/**
	 * 字体缩放比例
	 */
	public static float FontZoom = 1.0f;

	/**
	 * 当前字体大小
	 */
	public static int CurFontSize = 18;

	/**
	 * 按钮是否可以两次不同点击
	 */
	public static boolean IsButtonTwice = true;

	public static boolean isHD = true;//是否高清 默认高清

	public static List<Activity> allActivities = new ArrayList<Activity>();

	public static HashMap<String, DFileData> resMap = new HashMap<String, DFileData>();// 图片ZIP 资源

	public static HashMap<String, DMovePic> oafs = new HashMap<String, DMovePic>();// oaf 资源

	public static OStreamToRes stos;

	public static boolean isNew = false;// 是否新建工程

	public static DMain data;
	public static CMain canvas;
	public static IMain logic;
	public static XTOFont font;
	public static DGameSystem system;
	/**
	 * Index passed to the XSCUI constructor by addScui; -1 until something assigns it.
	 */
	public static int CUIFromIndex = -1;
	public static Bitmap saveBitmap;

	public static HotPath hotPath;

	public static boolean isGameFlowersCons = false;

	public static boolean iJump = false;// 是否从别的游戏跳转过来的

	public static int intent = 999;

	public static boolean isGaming = false;

	public static String mer_order_id;

	public static String GameName = "星河乐园";

	public static int GameGindex = 0;

	public static boolean inSCui = false;

	public static long gameTime;

	public static int UrlIsGet = 1;

	public static String urlForLogin = "";

	public static String urlForGenerate = "";

	public static String urlForNotify = "";

	public static String urlForCheck = "";

	public static String urlForBackup = "";

	public static String username = "";

	public static boolean shouAd = true;

	public static String USERNAME_KEY = "username";

	public static boolean inSCuiOpenScui = false;// 在场景中打开场景

	/**
	 * Non-font sprites with zero or negative size are skipped. Other sprites are resized to
	 * width*zoomX by height*zoomY and placed at their position times zoom; for example x = 100
	 * with zoom 1.5 lands at 150. Both viewport branches draw this way. Font sprites are drawn
	 * unresized at their viewport position, so they need a viewport; any exception is printed, not
	 * thrown.
	 */
	public static void drawBitmap(Canvas g, XSprite data, Paint paint,
			float zoom, boolean isFont) {
		try {
			if (data == null)
				return;
			if (!isFont) {
				if (data.width <= 0 || data.height <= 0)
					return;
				if (data.viewport == null) {
					// 整体缩放
					Bitmap b = OBitmap.zoom(data.getBitmap(),
							(int) (data.width * data.zoomX),
							(int) (data.height * data.zoomY));
					if (b != null && !b.isRecycled())
						g.drawBitmap(b, (int) (data.x * zoom),
								(int) (data.y * zoom), paint);

				} else {
					Bitmap b = OBitmap.zoom(data.getBitmap(),
							(int) (data.width * data.zoomX),
							(int) (data.height * data.zoomY));
					if (b != null && !b.isRecycled())
						g.drawBitmap(b, (int) (data.x * zoom),
								(int) (data.y * zoom), paint);
				}
			} else {
				// 字体显示，按视口位置绘制
				Bitmap bit = data.getBitmap();
				if (bit != null && !bit.isRecycled())
					g.drawBitmap(bit, (int) (data.viewport.x * zoom),
							(int) (data.viewport.y * zoom), paint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画当前场景的截图
	 */
	public static Bitmap MakeScene() {
		// ARGB_4444 uses two bytes per pixel instead of four, which halves the memory each
		// screenshot needs.
		Bitmap bitmap = null;
		try {
			// 内存可能溢出 如果位图创建失败 则返回前一幅位图
			Bitmap bitmap1 = Bitmap.createBitmap(
					(int) ((float) XVal.GWidth * 1.00f),
					(int) ((float) XVal.GHeight * 1.00f),
					Bitmap.Config.ARGB_4444);
			if (bitmap1 != null) {
				Canvas c = new Canvas(bitmap1);
				Paint paint = new Paint();
				paint.setAntiAlias(true);

				// After each picture layer k, the move-picture layer of the same index is drawn,
				// so moving pictures interleave with static ones by depth.
				for (int k = 0; k < XGameValue.canvas.GamePictrue.length; k++) {
					if (XGameValue.canvas.GamePictrue[k].visible)
						drawBitmap(c, XGameValue.canvas.GamePictrue[k], paint,
								1.0f, false);
					XGameValue.canvas.movePic.drawScene(c, paint, k);
				}

				int l = XGameValue.canvas.message.length;
				// For each message box the order is talk window, talk text (as font), name window
				// with its name text, face border, then face. Later draws cover earlier ones.
				for (int k = 0; k < l; k++) {
					if (XGameValue.canvas.message[k] != null) {

						if (XGameValue.canvas.message[k].TalkWin.visible) {
							drawBitmap(c,
									XGameValue.canvas.message[k].TalkWin,
									paint, 1.0f, false);
						}
						if (XGameValue.canvas.message[k].TalkMsg.visible) {
							drawBitmap(c,
									XGameValue.canvas.message[k].TalkMsg,
									paint, 1.0f, true);
						}

						if (XGameValue.canvas.message[k].NameWin.visible) {
							drawBitmap(c,
									XGameValue.canvas.message[k].NameWin,
									paint, 1.0f, false);
							drawBitmap(c,
									XGameValue.canvas.message[k].NameMsg,
									paint, 1.0f, false);
						}
						// Drawn with no visibility check, unlike the other message parts.
						drawBitmap(c, XGameValue.canvas.message[k].FaceBorder,
								paint, 1.0f, false);
						if (XGameValue.canvas.message[k].Face.visible)
							drawBitmap(c, XGameValue.canvas.message[k].Face,
									paint, 1.0f, false);
					}
				}

				if (XGameValue.canvas.TextChoice != null) {
					if (XGameValue.canvas.TextChoice.usedLits != null) {
						for (XButton button : XGameValue.canvas.TextChoice.usedLits) {
							drawBitmap(c, button.back, paint, 1f, false);
							drawBitmap(c, button.draw1, paint, 1f, false);
							drawBitmap(c, button.draw2, paint, 1f, false);
						}
					}

					if (XGameValue.canvas.TextChoice.timeBar != null) {
						drawBitmap(c, XGameValue.canvas.TextChoice.timeBar.back,
								paint, 1f, false);
						drawBitmap(c, XGameValue.canvas.TextChoice.timeBar.top,
								paint, 1f, false);
					}
				}

				// 血条
				if (XGameValue.canvas.cLifeLine != null)
					XGameValue.canvas.cLifeLine.getScreenShot(c, paint, 1f);

				// SaveData.zoom is a percentage: 50 with a 960x540 game gives a 480x270
				// screenshot.
				float r = (float) data.System.SaveData.zoom * 1.0f / 100.0f;

				bitmap = Bitmap.createBitmap((int) (XVal.GWidth * r),
						(int) ((float) XVal.GHeight * r), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				Matrix matrix2 = new Matrix();

				matrix2.setScale(r, r);
				// The scale matrix shrinks or enlarges the whole full-size image into the target
				// bitmap in one draw.
				canvas.drawBitmap(bitmap1, matrix2, paint);

				if (bitmap1 != null && !bitmap1.isRecycled()) {
					// The full-size intermediate is no longer needed once scaled, so its pixels
					// are freed at once.
					bitmap1.recycle();
				}

			} else {

				bitmap = DRemberValue.LoadBitmap;// 保存上一幅图片的信息
			}

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// On memory exhaustion the previously remembered LoadBitmap is returned instead, so
			// callers still get an image if one was kept.
			bitmap = DRemberValue.LoadBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WEB","e:"+e.toString());
			// Any other failure, such as a null canvas or missing save data, yields null.
			bitmap = null;
		}
		return bitmap;
	}

}
