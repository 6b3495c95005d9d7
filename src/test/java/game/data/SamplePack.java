/*
 * Generates the sample game's files and writes them to disk when its write test runs. write fills
 * the path-sorted pack map with drawn PNG art and synthesised WAV tones, then adds Game.bin, built
 * by a long run of positional writes through one GameBinWriter. It then draws the bitmap font and
 * finally writes map.oge, an index of name, MD5, size and offset into the concatenated game.oge.
 * font copies w.chars, so it has to follow gameBin, and writePack reads the finished pack, so it
 * has to come last. The player's own art bypasses the pack and is saved straight under
 * src/main/assets.
 */
package game.data;

import static game.data.GameBinWriter.ev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import main.rbrs.OWRFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Makes the sample game: Game.bin (through GameBinWriter), a bitmap font for every character the
 * game shows, placeholder art and sounds, packed into src/main/assets/game/map.oge + game.oge, and
 * the player's own placeholder art under src/main/assets/system/ and goods/, and the file that the
 * stand-in server's newer version changes (stubs/server/changed/). Not part of the test
 * run: mvn test -Dtest=SamplePack
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SamplePack {
	/**
	 * FONT and SIZE name the font files, such as Font/hei$24.xfi and Font/hei$24$1.png, and SIZE
	 * is also the text size the glyphs are drawn at.
	 */
	static final String FONT = "hei";
	/**
	 * CELL is each glyph cell's side in pixels and GRID is the number of cells per row and per
	 * column, so one sheet is 16 × 28 = 448 pixels square and holds 256 glyphs.
	 */
	static final int SIZE = 24, CELL = 28, GRID = 16;
	static final File ASSETS = new File("src/main/assets");
	/**
	 * Keyed by in-pack path; a TreeMap iterates in path order, so writePack lays out game.oge
	 * sorted by name, and a second put on the same path replaces the earlier bytes.
	 */
	final Map<String, byte[]> pack = new TreeMap<String, byte[]>();
	/**
	 * One writer collects all of Game.bin: gameBin, system and the custom UI methods append to it
	 * in call order, so their call order is the file's field order.
	 */
	final GameBinWriter w = new GameBinWriter();

	// colours that tell the parts apart
	static final int BLUE = 0xFF3C6EC8, ORANGE = 0xFFF09628, GREEN = 0xFF3CA050, RED = 0xFFC83C3C,
			GREY = 0xFF505a64, PURPLE = 0xFF8250B4, TEAL = 0xFF289696, DARK = 0xFF1E2332, BROWN = 0xFF8C5A32;

	/** One solid shape (0 rectangle, 1 rounded, 2 oval) with an optional word. */
	static byte[] png(int width, int height, int color, int shape, String word) {
		// ARGB_8888 keeps the alpha of colours such as 0xC0283040, so those panels stay
		// translucent in the saved PNG.
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		RectF r = new RectF(0, 0, width, height);
		// Any shape value other than 0 or 1 draws an oval.
		if (shape == 0)
			c.drawRect(r, p);
		else if (shape == 1)
			c.drawRoundRect(r, Math.min(width, height) / 4f, Math.min(width, height) / 4f, p);
		else
			c.drawOval(r, p);
		// A null or empty word leaves only the shape.
		if (word != null && word.length() > 0) {
			p.setColor(Color.WHITE);
			// The text size is the least of 40, half the height, and 80% of the width shared among
			// the characters: 200 × 50 with a four-character word gives min(40, 25, 40) = 25.
			p.setTextSize(Math.min(40, Math.min(height * 0.5f, width * 0.8f / word.length())));
			p.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics m = p.getFontMetrics();
			// a large picture keeps its word at the top, out of the way of what stands on it
			float y = height > 200 ? 20 - m.ascent : height / 2f - (m.ascent + m.descent) / 2;
			// For smaller pictures the baseline centres the ascent-to-descent box: ascent is
			// negative, so a 50-pixel picture gets 25 minus half of (ascent + descent).
			// Align.CENTER makes width / 2 the text's middle.
			c.drawText(word, width / 2f, y, p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A short tone: 16-bit mono PCM WAV. */
	static byte[] wav(double hz, double seconds) {
		// The rate is 8000 samples per second, and the sample count is truncated, so 0.15 seconds
		// gives 1200 samples.
		int rate = 8000, n = (int) (rate * seconds);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Eleven 32-bit header fields, each written little-endian. The two size fields follow from
		// n at two bytes per sample: 0.2 seconds gives n = 1600, a data size of 3200 and an
		// overall size of 36 + 3200 = 3236. rate * 2 is the byte rate of 16-bit mono.
		int[] head = { 0x46464952, 36 + n * 2, 0x45564157, 0x20746d66, 16, 0x00010001, rate, rate * 2, 0x00100002,
				0x61746164, n * 2 };
		for (int h : head)
			le(out, h, 4);
		// Each sample is a sine of amplitude 8000 scaled by the linear fade 1 - k/n, so it reaches
		// zero at the end; halfway through, the peak is 4000. Values stay within ±8000, inside the
		// signed 16-bit range.
		for (int k = 0; k < n; k++)
			le(out, (int) (Math.sin(2 * Math.PI * hz * k / rate) * 8000 * (1 - (double) k / n)), 2);
		return out.toByteArray();
	}

	/**
	 * Writes the low bytes of v, least significant first. write(int) keeps only the low 8 bits of
	 * each shift, so a negative sample comes out in two's complement, with -1 becoming 0xFF 0xFF.
	 */
	static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int k = 0; k < bytes; k++)
			out.write(v >> (8 * k));
	}

	static void save(File f, byte[] data) throws Exception {
		// Missing folders are created first, and FileOutputStream replaces any existing file.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/**
	 * asset saves straight into the APK assets folder, outside the pack, while art only puts the
	 * image into the pack under its in-pack path.
	 */
	void asset(String path, int width, int height, int color, int shape, String word) throws Exception {
		save(new File(ASSETS, path), png(width, height, color, shape, word));
	}

	void art(String path, int width, int height, int color, int shape, String word) {
		pack.put(path, png(width, height, color, shape, word));
	}

	/** The player's own art, loaded from the APK assets. */
	void systemArt() throws Exception {
		asset("system/loading_background_1.png", 960, 540, DARK, 0, "");
		asset("system/loading_background.png", 960, 540, DARK, 0, "");
		asset("system/3.png", 320, 24, GREY, 1, "");
		asset("system/2.png", 320, 24, ORANGE, 1, "");
		asset("system/qg_run_01.png", 96, 96, GREEN, 2, "");
		asset("system/qg_run_02.png", 96, 96, TEAL, 2, "");
		asset("system/menu_normal.png", 80, 44, BLUE, 1, "菜单");
		asset("system/game_menu.png", 80, 44, ORANGE, 1, "菜单");
		asset("system/alone/tb1130_r16_c23.png", 80, 44, PURPLE, 1, "更多");
		asset("system/alone/tb1130_r11_c23.png", 80, 44, ORANGE, 1, "更多");
		String[] menu = { "更新", "充值", "分享", "更多", "制作", "退出" };
		// menu, files and pressed are parallel arrays: entry k gets files[k] as its normal image
		// and pressed[k] as its pressed one, both labelled menu[k]. The three arrays must
		// therefore stay the same length.
		String[] files = { "1", "flower_1", "2", "3", "4", "5" }, pressed = { "01", "flower_2", "02", "03", "04", "05" };
		for (int k = 0; k < menu.length; k++) {
			asset("system/newalone/" + files[k] + ".png", 64, 64, BLUE, 2, menu[k]);
			asset("system/newalone/" + pressed[k] + ".png", 64, 64, ORANGE, 2, menu[k]);
		}
		asset("system/newalone/right.png", 16, 24, GREY, 0, "");
		asset("system/newalone/tan.png", 20, 20, RED, 2, "!");
		asset("system/newalone/flowers.png", 32, 32, RED, 2, "花");
		// At 720 pixels tall, this picture takes png's top-of-picture word placement.
		asset("system/newalone/APP_make.jpg", 1280, 720, TEAL, 0, "星河乐园社区");
		String[] share = { "weichar", "friend_circle", "qq", "message", "sinaweibo", "qq_zone" };
		// share and shareWord are parallel too; the colour alternates, green for even k and blue
		// for odd k.
		String[] shareWord = { "微信", "朋友圈", "QQ", "短信", "微博", "空间" };
		for (int k = 0; k < share.length; k++)
			asset("system/share/share_" + share[k] + ".png", 96, 96, k % 2 == 0 ? GREEN : BLUE, 2, shareWord[k]);
		asset("system/other/close_update.png", 60, 60, RED, 2, "关");
		asset("system/talking_back.png", 300, 60, GREY, 1, "");
		asset("system/mianzeback.png", 960, 540, DARK, 0, "");
		asset("system/shop2.png", 200, 60, ORANGE, 1, "商店");
		asset("system/close.png", 60, 60, RED, 2, "关");
		asset("goods/buy.png", 100, 44, GREEN, 1, "购买");
		asset("goods/open.png", 80, 30, GREEN, 1, "已开启");
		asset("goods/close.png", 80, 30, GREY, 1, "未开启");
		asset("goods/good_tip_bg.png", 400, 80, GREY, 1, "");
		asset("goods/good0.png", 120, 120, PURPLE, 2, "花束");
		asset("goods/good1.png", 120, 120, TEAL, 2, "礼盒");
	}

	/** Button images: name, word, width, height. */
	static final Object[][] BUTTONS = { { "choice", "", 480, 56 }, { "new", "开始游戏", 200, 50 },
			{ "load", "读取进度", 200, 50 }, { "cg", "CG鉴赏", 200, 50 }, { "bgm", "音乐鉴赏", 200, 50 },
			{ "setting", "系统设置", 200, 50 }, { "exit", "退出游戏", 200, 50 }, { "close", "关闭", 100, 44 },
			{ "slot", "", 430, 150 }, { "cgslot", "", 200, 120 }, { "bgmslot", "", 400, 50 },
			{ "autoon", "自动开", 140, 44 }, { "autooff", "自动关", 140, 44 }, { "full", "全屏", 140, 44 },
			{ "window", "窗口", 140, 44 }, { "totitle", "返回标题", 160, 44 }, { "m_replay", "回放", 180, 50 },
			{ "m_cg", "CG", 180, 50 }, { "m_bgm", "音乐", 180, 50 }, { "m_save", "存档", 180, 50 },
			{ "m_load", "读档", 180, 50 }, { "m_setting", "设置", 180, 50 }, { "m_auto", "自动", 180, 50 },
			{ "m_title", "标题", 180, 50 }, { "m_exit", "退出", 180, 50 }, { "m_back", "返回游戏", 180, 50 },
			{ "m_speed", "速度", 180, 50 }, { "m_shop", "商店", 180, 50 }, { "left", "向左走", 160, 60 },
			{ "right", "向右走", 160, 60 }, { "c_menu", "系统菜单", 160, 50 }, { "c_ui", "属性", 160, 50 },
			{ "c_pay", "充值", 160, 50 }, { "c_back", "返回", 160, 50 } };

	/**
	 * Returns the row of name in BUTTONS, which is also the button index Game.bin uses, because
	 * system writes the button images in table order; left, for example, is 28. An unknown name
	 * throws IllegalArgumentException, so a misspelt name stops generation instead of writing a
	 * wrong index.
	 */
	static int button(String name) {
		for (int k = 0; k < BUTTONS.length; k++)
			if (BUTTONS[k][0].equals(name))
				return k;
		throw new IllegalArgumentException(name);
	}

	void gameArt() {
		for (Object[] b : BUTTONS) {
			// Each row gives a blue normal image and an orange _on image, both with the same size
			// and word.
			art("Graphics/Button/" + b[0] + ".png", (Integer) b[2], (Integer) b[3], BLUE, 1, (String) b[1]);
			art("Graphics/Button/" + b[0] + "_on.png", (Integer) b[2], (Integer) b[3], ORANGE, 1, (String) b[1]);
		}
		art("Graphics/Background/title.png", 960, 540, DARK, 0, "示例游戏");
		art("Graphics/UI/logo.png", 960, 540, PURPLE, 0, "LOGO");
		// Colours here with an alpha byte below FF, such as 0xC0283040, give translucent overlays.
		art("Graphics/UI/talk.png", 880, 170, 0xC0283040, 1, "");
		art("Graphics/UI/name.png", 200, 44, 0xE0A05028, 1, "");
		art("Graphics/UI/menu_back.png", 960, 540, 0xC0101820, 0, "");
		art("Graphics/UI/save_back.png", 960, 540, GREY, 0, "");
		art("Graphics/UI/cg_back.png", 960, 540, BROWN, 0, "");
		art("Graphics/UI/bgm_back.png", 960, 540, TEAL, 0, "");
		art("Graphics/UI/replay_back.png", 960, 540, 0xE0202830, 0, "");
		art("Graphics/UI/setting_back.png", 960, 540, PURPLE, 0, "");
		art("Graphics/UI/bar_none.png", 300, 20, GREY, 1, "");
		art("Graphics/UI/bar_move.png", 300, 20, ORANGE, 1, "");
		art("Graphics/System/nopic.png", 180, 100, GREY, 0, "未解锁");
		art("Graphics/Face/girl.png", 160, 160, RED, 2, "脸");
		art("Graphics/Background/room.png", 960, 540, BROWN, 0, "房间");
		art("Graphics/Background/street.png", 960, 540, GREEN, 0, "街道");
		art("Graphics/Other/timebar_back.png", 300, 16, GREY, 1, "");
		art("Graphics/Other/timebar.png", 300, 16, RED, 1, "");
		art("Graphics/Other/ui_back.png", 960, 540, 0xC0203040, 0, "");
		art("Graphics/Other/hp_back.png", 300, 24, GREY, 1, "");
		art("Graphics/Other/hp.png", 300, 24, GREEN, 1, "");
		art("Graphics/Other/float.png", 80, 100, PURPLE, 2, "");
		art("Graphics/UI/bubble.png", 300, 60, GREY, 1, "");
		// The digit strip and the moving picture are built by their own methods rather than by
		// png.
		pack.put("Graphics/Other/digits.png", digits());
		pack.put("Graphics/Other/anim.oaf", oaf());
		for (int k = 1; k <= 3; k++) {
			// k picks red, green or blue for CG1 to CG3. Each CG gets a full-size picture under
			// Background and a 180 × 100 _S picture under System.
			art("Graphics/Background/cg" + k + ".png", 960, 540, k == 1 ? RED : k == 2 ? GREEN : BLUE, 0, "CG" + k);
			art("Graphics/System/cg" + k + "_S.png", 180, 100, k == 1 ? RED : k == 2 ? GREEN : BLUE, 0, "CG" + k);
		}
	}

	/** Ten digit cells 0-9 side by side. */
	static byte[] digits() {
		// A 200 × 30 strip of ten 20-pixel cells; digit k is centred at x = k * 20 + 10 on
		// baseline 26, so 7 sits at x = 150.
		Bitmap b = Bitmap.createBitmap(200, 30, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(ORANGE);
		p.setTextSize(26);
		p.setTextAlign(Paint.Align.CENTER);
		for (int k = 0; k < 10; k++)
			c.drawText(String.valueOf(k), k * 20 + 10, 26, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A moving picture: tag, decoration, background, one part of two frames, the frame images. */
	static byte[] oaf() {
		// Fields are written back to back in a fixed order, so adding or dropping one write shifts
		// every field after it.
		List<Byte> o = new ArrayList<Byte>();
		// The tag is ASCII, so getBytes gives the same six bytes under any ASCII-compatible
		// default charset.
		for (byte c : "ORGOAF".getBytes())
			o.add(c);
		OWRFile.writeInt(0, o);
		OWRFile.writeString("", o);
		OWRFile.writeString("", o);
		OWRFile.writeString("blink", o);
		byte[] bg = png(200, 200, PURPLE, 2, "");
		OWRFile.writeData(bg, o);
		OWRFile.writeInt(1, o);
		OWRFile.writeString("eyes", o);
		OWRFile.writeInt(2, o);
		OWRFile.writeInt(10, o);
		OWRFile.writeInt(0, o);
		OWRFile.writeInt(10, o);
		OWRFile.writeInt(1, o);
		OWRFile.writeInt(2, o);
		// Two frame images follow, both 200 × 60 ovals: white for k = 0 and black for k = 1.
		for (int k = 0; k < 2; k++) {
			byte[] frame = png(200, 60, k == 0 ? 0xFFFFFFFF : 0xFF000000, 2, "");
			OWRFile.writeData(frame, o);
		}
		byte[] b = new byte[o.size()];
		for (int k = 0; k < b.length; k++)
			b[k] = o.get(k);
		return b;
	}

	/**
	 * The story's events name these files relative to Audio/, such as BGM/daily.wav, and the
	 * system section names click.wav, cancel.wav and title.wav. Renaming a file here means
	 * renaming it there too.
	 */
	void sounds() {
		pack.put("Audio/SE/se1.wav", wav(660, 0.2));
		pack.put("Audio/BGS/rain.wav", wav(220, 1));
		pack.put("Audio/Voice/voice1.wav", wav(520, 0.3));
		pack.put("Audio/SE/click.wav", wav(880, 0.15));
		pack.put("Audio/SE/cancel.wav", wav(440, 0.15));
		pack.put("Audio/BGM/title.wav", wav(330, 1));
		pack.put("Audio/BGM/daily.wav", wav(392, 1));
	}

	/**
	 * Writes the system section as positional values through w. i, s and b take several values per
	 * call, so each group below has no names, only positions, and must keep its order and count.
	 */
	void system() {
		// FONT and SIZE here are the same constants that font() uses to name the font files.
		w.i(0).s(FONT).i(SIZE).s("255,255,255", "255,255,255").i(1);
		w.b(false).i(1).b(false).file("").b(false).s("").i(0).b(false, true);
		w.music("click.wav", 80).music("", 0).music("cancel.wav", 80).music("", 0);
		// DTitle
		w.i(0).file("title.png").b(true).file("logo.png").music("title.wav", 80).i(6);
		for (int k = 0; k < 6; k++)
			w.button(button("new") + k, 380, 170 + k * 60);
		// DGameMenu
		w.i(0).file("menu_back.png").i(12);
		// Twelve menu buttons, m_replay through m_shop, which are also consecutive in BUTTONS. k %
		// 3 picks a column 230 pixels apart and k / 3 a row 90 apart, so k = 4 lands at 380, 190.
		for (int k = 0; k < 12; k++)
			w.button(button("m_replay") + k, 150 + k % 3 * 230, 100 + k / 3 * 90);
		// DCG
		w.i(0).file("cg_back.png").i(3, 140, 290).b(false).i(0, 0, 100, 10, 10).file("nopic.png").i(3);
		// Three CG entries follow the 3 that ends the line above, one per cg<k>.png.
		for (int k = 1; k <= 3; k++)
			w.i(0).s("CG" + k).file("cg" + k + ".png").s("");
		w.viewport(40, 80, 880, 420).button(button("cgslot"), 0, 0).button(button("close"), 840, 20);
		// DBGM
		w.i(0).file("bgm_back.png").i(2, 70, 440).b(false, false).i(0, 0, 0, 0, 20, 10).s("？？？").file("").i(2);
		// Two music entries follow the 2 that ends the line above.
		w.i(0).s("主题曲").file("title.wav").file("").s("");
		w.i(0).s("日常").file("daily.wav").file("").s("");
		w.viewport(40, 80, 880, 400).button(button("bgmslot"), 0, 0).button(button("close"), 840, 20);
		// DSaveData
		w.i(0).file("save_back.png").i(4, 2, 170, 440).b(true).i(10, 21, 20).b(true).i(215, 40).b(true).i(215, 90);
		w.viewport(40, 80, 880, 340).button(button("slot"), 0, 0).button(button("close"), 840, 20);
		// DMessageBox
		w.i(0, 0, button("choice"));
		w.i(0, 40, 10).file("talk.png").file("").i(0, 0, 40, 800, 30, 120, 0);
		w.i(0, 20, -46).file("name.png").b(true).i(10, 8);
		// DReplay
		w.i(0).file("replay_back.png").viewport(60, 70, 840, 420).button(button("close"), 840, 10);
		// DSetting
		w.i(0).file("setting_back.png").file("bar_none.png").file("bar_move.png");
		w.b(true).i(400, 120).b(true).i(400, 180).b(true).i(400, 240);
		w.b(true).button(button("autoon"), 400, 300).button(button("autooff"), 560, 300);
		w.b(true).button(button("full"), 400, 360).button(button("window"), 560, 360);
		w.button(button("close"), 840, 20).button(button("totitle"), 40, 470);
		// Buttons
		w.i(BUTTONS.length);
		for (Object[] b : BUTTONS)
			w.i(0).file(b[0] + ".png").file(b[0] + "_on.png");
		w.b(false);
		// two custom UIs, then MenuIndex 0: the menu button opens custom UI 0
		w.i(2);
		customUiMenu();
		customUiStatus();
		w.i(0);
	}

	/** DCustomUiItem: type, position, index, bar maximum, image, colour and events. */
	void control(int type, int x, int y, boolean isUserIndex, int index, int maxIndex, String image1, String image2,
			String color, String[]... events) {
		// Writes one custom UI item in its fixed field order; the flags and zeros between the
		// given values are the same for every control here, and the item's events follow them.
		w.i(0, type).b(false).i(x, y).b(isUserIndex).i(index, maxIndex).b(false).i(0).s(image1, image2, color);
		w.events(events);
	}

	/** Custom UI 0, opened by the in-game menu button: buttons to the menus, the status UI and recharge. */
	void customUiMenu() {
		// The first event list holds the UI's opening events, which ExtrasTest sees run when the
		// status UI opens; the second list is written empty.
		w.i(0).events(ev(215, 0, "1", "菜单")).events();
		// The item count, which must equal the five control calls that follow.
		w.i(5);
		control(3, 0, 0, false, 0, 0, "ui_back.png", "", "255,255,255");
		control(0, 400, 120, false, button("c_menu"), 0, "", "", "255,255,255", ev(214, 0, "10001"));
		// Event 214 with an index opens that custom UI, so 1 here opens the status UI.
		control(0, 400, 190, false, button("c_ui"), 0, "", "", "255,255,255", ev(214, 0, "1"));
		control(0, 400, 260, false, button("c_pay"), 0, "", "", "255,255,255", ev(107, 0, "call_pay"));
		control(0, 400, 330, false, button("c_back"), 0, "", "", "255,255,255", ev(151, 0));
		w.i(0).b(false, true);
	}

	/** Custom UI 1: one control of each type, bound to string 2 and variables 10, 11 and 3. */
	void customUiStatus() {
		// The opening events set string 2 to the title and variable 11 to 100, which the bar below
		// reads as its maximum.
		w.i(0).events(ev(215, 0, "2", "小红的状态"), ev(207, 0, "11", "0", "0", "100")).events();
		// Seven items, matching the seven control calls below.
		w.i(7);
		control(3, 0, 0, false, 0, 0, "ui_back.png", "", "255,255,255");
		control(1, 100, 60, false, 2, 0, "", "", "255,255,0");
		control(2, 100, 120, false, 10, 0, "", "", "255,255,255");
		control(2, 300, 120, true, 3, 0, "digits.png", "", "255,255,255");
		// A type 4 bar whose value comes from variable 10 and whose maximum comes from variable
		// 11, drawn with hp_back.png and hp.png. At 10 of 100, a tenth of its 300 pixels, 30, is
		// filled.
		control(4, 100, 200, false, 10, 11, "hp_back.png", "hp.png", "255,255,255");
		// Adds 10 to variable 10, then event 150 redraws, which ExtrasTest's tap checks.
		control(0, 100, 300, false, button("c_ui"), 0, "", "", "255,255,255",
				ev(207, 0, "10", "1", "0", "10"), ev(150, 0));
		control(0, 700, 420, false, button("c_back"), 0, "", "", "255,255,255", ev(151, 0));
		w.i(0).b(false, true);
	}

	/** A line of text: speaker, text, face. */
	static String[] say(int indent, String name, String text, String face) {
		// The arguments are speaker, an empty field, text and face, followed by four fixed values;
		// ReadersTest writes an event of the same shape.
		return ev(100, indent, name, "", text, face, "0", "2", "", "1");
	}

	/** A picture: slot, file under Graphics/, position, zoom %, opacity 0..255. */
	static String[] pic(int code, int slot, String file, int x, int y, int zoom, int opacity, String... more) {
		// Nine leading fields: slot, file, 0, x, y, the zoom twice, opacity and 0, followed by any
		// extra arguments. pic(400, 1, "Background/street.png", 0, 0, 100, 255) gives 1,
		// Background/street.png, 0, 0, 0, 100, 100, 255, 0.
		String[] base = { String.valueOf(slot), file, "0", String.valueOf(x), String.valueOf(y), String.valueOf(zoom),
				String.valueOf(zoom), String.valueOf(opacity), "0" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		// Picture events always get indent 0.
		return ev(code, 0, all);
	}

	byte[] gameBin() {
		// Writes data version 104, a GUID string, project version 1 and a 960 × 540 game size;
		// ReadersTest shows the header setting the data version and the game width and height.
		w.header(104, "26911c7b141f4e235a757f1eb23a708d", 1, 960, 540);
		system();
		w.i(0).s("示例游戏");
		// The story count, matching the three story calls below.
		w.i(3);
		// Nesting is carried by indent: events inside a branch carry 1, and the event under the
		// loop's inner condition carries 2. Button references inside event text use button()
		// indexes, so the left/right choice is written as 28,200,200 and 29,600,200.
		w.story(1, "序章",
				ev(501, 0, "BGM/daily.wav", "80"),
				ev(504, 0, "BGS/rain.wav", "60"),
				ev(112, 0, "1"),
				ev(215, 0, "3", "浮动"),
				pic(400, 0, "Background/room.png", 0, 0, 100, 255, "", "", "0"),
				say(0, "小红", "欢迎来到示例游戏。这里是小红的房间。", "girl.png"),
				ev(502, 0, "SE/se1.wav", "80"),
				ev(503, 0, "Voice/voice1.wav", "90"),
				say(0, "小红", "我会说话，也会发出声音。", "girl.png"),
				ev(109, 0),
				ev(207, 0, "1", "0", "0", "5"),
				ev(215, 0, "1", "小明"),
				ev(213, 0, "1", "1", "0", "1"),
				say(0, "", "变量一是\\v[2]，名字是\\t[2]，全局变量一是\\x[2]。", ""),
				ev(101, 0, "去街上", "留在家里"),
				ev(108, 1),
				say(1, "", "你去了街上。", ""),
				pic(400, 1, "Background/street.png", 0, 0, 100, 255),
				ev(108, 1),
				say(1, "", "你留在了家里。", ""),
				ev(102, 0),
				ev(200, 0, "1", "0", "0", "5", "1"),
				say(1, "", "变量一等于五。", ""),
				ev(211, 0),
				say(1, "", "变量一不等于五。", ""),
				ev(201, 0),
				ev(202, 0),
				ev(207, 1, "2", "1", "0", "1"),
				ev(200, 1, "2", "1", "0", "3", "0"),
				ev(209, 2, "1"),
				ev(201, 1),
				ev(203, 0),
				say(0, "", "循环了\\v[3]次。", ""),
				ev(1010, 0, "ORGTEXT|3", "1", "0", "0", "3", "timebar_back.png", "timebar.png", "330", "40", "快跑", "",
						"躲起来", "2,0,0,3,0", "ORGTIMEOVER|时间到", ""),
				ev(108, 1),
				say(1, "", "你跑了。", ""),
				ev(108, 1),
				say(1, "", "你躲了起来。", ""),
				ev(108, 1),
				say(1, "", "时间到了，你愣住了。", ""),
				ev(102, 0),
				ev(204, 0, button("left") + ",200,200", button("right") + ",600,200"),
				ev(212, 1),
				say(1, "", "你向左走。", ""),
				ev(212, 1),
				say(1, "", "你向右走。", ""),
				ev(205, 0),
				ev(217, 0, "1", "0", "", "2", "1&0&0&5&0", "2&1&0&3&0"),
				say(1, "", "两个条件都满足。", ""),
				ev(201, 0),
				ev(200, 0, "FL", "1", "0", "1", "1"),
				say(1, "", "你有鲜花。", ""),
				ev(211, 0),
				say(1, "", "你还没有鲜花。", ""),
				ev(201, 0),
				ev(216, 0, "12", "0", "6", "0", "", "0", "-1"),
				ev(302, 0, "10", "0", "0", "30"),
				ev(303, 0, "255,255,255", "20"),
				ev(301, 0, "2"),
				ev(210, 0, "30"),
				pic(402, 0, "", 100, 50, 120, 200, "30"),
				ev(401, 0, "1"),
				pic(406, 2, "Other/anim.oaf", 300, 100, 100, 255, "", "", "0", "", "", "0,0", "小红"),
				say(0, "小红", "我在眨眼睛。", "girl.png"),
				ev(103, 0, "1"),
				say(0, "", "自动播放中。", ""),
				ev(103, 0, "0"),
				ev(104, 0, "1"),
				say(0, "", "快进中。", ""),
				ev(104, 0, "0"),
				ev(308, 0, "0"),
				ev(307, 0, "1"),
				ev(218, 0, "0", "1"),
				say(0, "", "已经自动存档。", ""),
				ev(218, 0, "1", "1", "1"),
				ev(107, 0, "@i~207|4|3|0|0|7"),
				ev(251, 0, "2"),
				say(0, "", "回到序章。变量三是\\v[4]。", ""),
				ev(214, 0, "1"),
				ev(219, 0, "1", "", "10", "100,40,760,360", "bubble.png", "10,10,10,10"),
				say(0, "小红", "这是生命线模式。", ""),
				say(0, "小明", "消息一条一条地出现。", ""),
				ev(101, 0, "回复", "不回复"),
				ev(108, 1),
				say(1, "小红", "谢谢回复。", ""),
				ev(108, 1),
				say(1, "小红", "好吧。", ""),
				ev(102, 0),
				ev(219, 0, "0"),
				ev(112, 0, "0"),
				say(0, "", "浮动按钮隐藏了。", ""),
				ev(112, 0, "1"),
				ev(301, 0, "0"),
				ev(505, 0, "1"),
				ev(508, 0, "1"),
				ev(506, 0),
				ev(507, 0),
				ev(206, 0, "3", "1"));
		w.story(2, "插曲", say(0, "", "这是插曲。", ""));
		w.story(3, "终章", say(0, "小红", "故事结束了。", "girl.png"), ev(208, 0));
		// one float button: image, text from string 3, number from variable 1
		w.i(1);
		// Writes one float button: its tap event sets variable 1 to 1, followed by its position
		// 20, 20, its label and the count of the three part records below.
		w.events(ev(207, 0, "1", "1", "0", "1")).i(20, 20).s("浮动按钮").i(3);
		w.i(0, 0, 0).s("float.png").b(false).i(0, 0, 0).s("255,255,255");
		w.i(1, 4, 70).s("").b(false).i(0, 3, 0).s("255,255,255");
		w.i(2, 30, 30).s("").b(false).i(0, 0, 1).s("255,255,0");
		return w.bytes();
	}

	/** The bitmap font: Font/hei$24.xfi and its glyph sheets. */
	void font() {
		// Glyph order starts with the writer's characters, then adds printable ASCII and a few
		// extra symbols and digits. The contains() check keeps each character once, so its list
		// position is its glyph index.
		List<Character> chars = new ArrayList<Character>(w.chars);
		for (char c = ' '; c <= '~'; c++)
			if (!chars.contains(c))
				chars.add(c);
		for (char c : "□|尚：，。？！…0123456789/".toCharArray())
			if (!chars.contains(c))
				chars.add(c);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(SIZE);
		Paint.FontMetrics m = p.getFontMetrics();
		List<Byte> xfi = new ArrayList<Byte>();
		// Each sheet holds 16 × 16 = 256 glyphs.
		int perSheet = GRID * GRID;
		// The header is GRID twice, CELL twice, then the glyph count.
		OWRFile.writeInt(GRID, xfi);
		OWRFile.writeInt(GRID, xfi);
		OWRFile.writeInt(CELL, xfi);
		OWRFile.writeInt(CELL, xfi);
		OWRFile.writeInt(chars.size(), xfi);
		// The sheet count is one more than the number of whole sheets, so 300 characters need 2.
		int sheets = chars.size() / perSheet + 1;
		for (int s = 0; s < sheets; s++) {
			Bitmap b = Bitmap.createBitmap(GRID * CELL, GRID * CELL, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			// Sheet s draws the characters from s * 256 up to the end of the list or the end of
			// its 256, whichever comes first.
			for (int k = s * perSheet; k < Math.min(chars.size(), (s + 1) * perSheet); k++) {
				String ch = String.valueOf(chars.get(k));
				int cell = k % perSheet;
				// Cell k % 256 sits at column cell % 16 and row cell / 16, 1 pixel in from the
				// left, and the baseline centres the ascent-to-descent box in the 28-pixel cell.
				// Character 17 lands in column 1, row 1, at x = 29.
				c.drawText(ch, cell % GRID * CELL + 1, cell / GRID * CELL + (CELL - (m.descent - m.ascent)) / 2 - m.ascent, p);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Sheets are numbered from 1: hei$24$1.png, hei$24$2.png.
			pack.put("Font/" + FONT + "$" + SIZE + "$" + (s + 1) + ".png", out.toByteArray());
		}
		for (int k = 0; k < chars.size(); k++) {
			String ch = String.valueOf(chars.get(k));
			OWRFile.writeInt(k, xfi);
			// The width is the measured advance rounded up plus 2, capped at CELL: 23.4 gives 26
			// and 27.5 gives 28.
			OWRFile.writeInt(Math.min(CELL, (int) Math.ceil(p.measureText(ch)) + 2), xfi);
			OWRFile.writeInt(CELL, xfi);
			char u = chars.get(k);
			// Writes the character's UTF-16 code unit as two bytes, low byte first; the byte casts
			// keep only the low 8 bits.
			xfi.add((byte) u);
			xfi.add((byte) (u >> 8));
		}
		byte[] b = new byte[xfi.size()];
		for (int k = 0; k < b.length; k++)
			b[k] = xfi.get(k);
		pack.put("Font/" + FONT + "$" + SIZE + ".xfi", b);
	}

	/** map.oge: tag, version, count, then name, md5, size, start of each file; game.oge: the files. */
	void writePack() throws Exception {
		List<Byte> map = new ArrayList<Byte>();
		for (byte c : "ORGRES".getBytes())
			map.add(c);
		// Version 1, then the entry count.
		OWRFile.writeInt(1, map);
		OWRFile.writeInt(pack.size(), map);
		ByteArrayOutputStream game = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> e : pack.entrySet()) {
			StringBuilder md5 = new StringBuilder();
			// A fresh digest is made for each entry. %02x on a negative byte adds 256, so -1
			// prints ff, and every byte gives two lowercase hex digits.
			for (byte d : MessageDigest.getInstance("MD5").digest(e.getValue()))
				md5.append(String.format("%02x", d));
			OWRFile.writeString(e.getKey(), map);
			OWRFile.writeString(md5.toString(), map);
			OWRFile.writeInt(e.getValue().length, map);
			// The start offset is game.size() taken before the bytes are appended, so each offset
			// is the sum of the earlier sizes: the first entry starts at 0 and the second at the
			// first entry's length.
			OWRFile.writeInt(game.size(), map);
			game.write(e.getValue());
		}
		byte[] m = new byte[map.size()];
		for (int k = 0; k < m.length; k++)
			m[k] = map.get(k);
		save(new File(ASSETS, "game/map.oge"), m);
		save(new File(ASSETS, "game/game.oge"), game.toByteArray());
	}

	/**
	 * The order of calls matters: art and sounds go in first, Game.bin then fills the writer that
	 * font reads, and writePack runs last over the complete pack. The class's NATIVE graphics mode
	 * gives Bitmap and Canvas real pixels.
	 */
	@Test
	public void write() throws Exception {
		systemArt();
		gameArt();
		sounds();
		pack.put("Data/Game.bin", gameBin());
		font();
		writePack();
		// the stand-in server's newer version of the game differs in its title picture
		save(new File("stubs/server/changed/Graphics/Background/title.png"), png(960, 540, PURPLE, 0, "示例游戏 第二章"));
	}
}
