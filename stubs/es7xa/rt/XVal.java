// Engine stand-in (the es7xa/ex7xa renderer is not available): the engine's global values.
// Defaults: a 960x540 game (the game data may set GWidth/GHeight, and XView re-asserts them),
// 30 frames a second, white 24 px button text.
package es7xa.rt;

import android.content.Context;

import ex7xa.game.scene.SBase;

public class XVal {
	public static Context context;
	public static SBase scene;
	public static int GWidth = 960;
	public static int GHeight = 540;
	public static int SWidth;
	public static int SHeight;
	public static float SZoom = 1f;
	public static int SceneDX;
	public static int SceneDY;
	public static int FPS = 30;
	public static boolean isTV;
	public static boolean DEBUG;
	public static boolean IsUserBitmapFont;
	public static XColor FONT_COLOR = new XColor(255, 255, 255);
	public static int FONT_SIZE = 24;
}
