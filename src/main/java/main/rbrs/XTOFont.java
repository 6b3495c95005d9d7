/*
 * Draws text from pre-rendered glyph images in one of two modes. The type constructor reads an
 * index file giving grid size, cell size, glyph count, and each glyph's sheet index, width, height
 * and string. It then loads one PNG sheet for each rows*cols glyphs, and GetFont cuts a glyph out
 * of its cell into a new bitmap. The path constructor instead loads one digit strip of ten equal
 * cells, used by GetNumber and DrawNumber. Glyph metrics also feed the shared XGameValue.hotPath
 * width set and tallest height. Size queries switch to the system font size once
 * DRemberValue.gameDataLack is set.
 */
package main.rbrs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import es7xa.rt.XColor;
import es7xa.rt.XSprite;

import java.util.Hashtable;

import main.box.data.DRemberValue;

public class XTOFont {

	/**
	 * Glyph sheets in index-file mode, or the digit strip at index 0 in number mode.
	 */
	private Bitmap[] FontBitmap;

	private Paint paint;

	/**
	 * Only the path constructor sets this, from XGameValue.FontZoom; index-file glyphs stay at 1.
	 */
	private float zoom = 1.0f;

	/**
	 * rows*cols glyph cells per sheet, each maxWidth by maxHeight pixels, as read from the index
	 * file.
	 */
	private int cols;

	private int maxHeight;

	private int maxWidth;

	private int page;

	private int rows;

	private boolean isUserBitmap;
	
	/**
	 * True only when the index file had data to read.
	 */
	public boolean DataIs;

	private int textSize;

	/**
	 * Width and height below 1 are clamped to 1. Each new glyph width is registered once with
	 * hotPath, and OneHeight is raised to the tallest glyph seen.
	 */
	public class FontData {
		public FontData(int _index, int _width, int _height) {
			width = _width <= 0 ? 1 : _width;
			height = _height <= 0 ? 1 : _height;
			index = _index;
			if (XGameValue.hotPath.fh.size() == 0) {
				XGameValue.hotPath.AddFontWidth(width, 1);
			} else {
				if (!XGameValue.hotPath.existFontWidth(_width)) {
					XGameValue.hotPath.AddFontWidth(width, 1);
				}
			}

			if (height > XGameValue.hotPath.OneHeight) {
				XGameValue.hotPath.OneHeight = height;
			}

		}

		public int width = 0;
		public int height = 0;
		public int index = 0;
	}

	private Hashtable<String, FontData> hash;

	/**
	 * Index file: GamePath + "Font/" + path + "$" + type + ".xfi0". isUserBitmap is set to true
	 * even if the read fails, in which case hash stays empty.
	 */
	public XTOFont(String path, int type) {
		this.DataIs = false;
		hash = new Hashtable<String, FontData>();
		String fileFuName = XGameValue.GamePath + "Font/" + path + "$" + type
				+ ".xfi0";
		paint = new Paint();
		DataIs = ReadData(new OWRFile(fileFuName), path, type);

		isUserBitmap = true;
	}

	public XTOFont(String path) {
		paint = new Paint();
		// A new project loads the strip from the relative path without the GamePath prefix.
		if (!XGameValue.isNew) {
			FontBitmap = new Bitmap[1];
			FontBitmap[0] = OBitmap.LoadBitamp(XGameValue.GamePath + "Graphics/Other/"
					+ path);// 加载位图信息
		} else {
			FontBitmap = new Bitmap[1];
			FontBitmap[0] = OBitmap.LoadBitamp("Graphics/Other/" + path);// 加载位图信息
		}

		isUserBitmap = false;
		zoom = XGameValue.FontZoom;

	}

	/**
	 * Loads nothing: paint, hash and FontBitmap stay null, so only members that touch none of them
	 * can be used.
	 */
	public XTOFont(boolean isInitd) {
		isUserBitmap = isInitd;
	}

	/**
	 * 得到字体高度
	 */
	public static int GetHeight(String str, Paint paint) {
		// str is ignored; the height is the paint's text size truncated to an int.
		return (int) paint.getTextSize();
	}

	/**
	 * 得到字符串宽度
	 */
	public static int GetStringWidth(String str, int size) {
		// A fresh default Paint is used, so the caller's typeface and other settings do not apply.
		Paint p = new Paint();
		p.setTextSize(size);
		return (int) p.measureText(str);
	}

	public static int GetWidth(String str, Paint paint) {
		return (int) paint.measureText(str);
	}

	private boolean ReadData(OWRFile ow, String path, int type) {
		boolean is = false;

		if (ow.readData != null) {
			is = true;
			// Five int32 values are read in the file's order: rows, cols, cell width, cell height,
			// glyph count.
			rows = ow.read_int32();
			cols = ow.read_int32();
			maxWidth = ow.read_int32();//每个字格子的宽度
			maxHeight = ow.read_int32();//每个字格子的高度

			textSize = ow.read_int32();

			// Sheets hold rows*cols glyphs each; e.g. 100 glyphs on a 10x8 grid gives 1, and the
			// +1 below allocates 2 sheets, while 80 glyphs give 0 and one sheet. A zero rows or
			// cols value throws here.
			page = (textSize - 1) / (rows * cols);

			FontBitmap = new Bitmap[page + 1];

			// Each glyph record is three int32 values followed by its string key.
			for (int i = 0; i < textSize; i++) {
				ReadFontHash(ow);
			}

			for (int i = 0; i < FontBitmap.length; i++) {
				FontBitmap[i] = OBitmap.LoadBitamp("Font/" + path + "$" + type
						+ "$" + (i + 1) + ".png");
				// A missing sheet sets the global lack flag, which makes GetWidth and GetHeight
				// fall back to the system font size.
				if (FontBitmap[i] == null) {
					DRemberValue.gameDataLack = true;
				}
			}
		}
		return is;
	}

	private void ReadFontHash(OWRFile ow) {

		// Java evaluates arguments left to right, so the ints are read as index, width, height;
		// the key is read only after them. A repeated key replaces the earlier entry.
		FontData fd = new FontData(ow.read_int32(), ow.read_int32(),
				ow.read_int32());
		hash.put(ow.read_ustring(), fd);

	}

	/**
	 * Nulls the array after recycling, so a second call does nothing.
	 */
	public void Dispose() {
		if (FontBitmap != null) {

			for (Bitmap bitmap : FontBitmap) {
				if (bitmap != null)
					bitmap.recycle();
			}

			FontBitmap = null;
		}
	}

	/**
	 * Frees only the digit strip at index 0.
	 */
	public void DisposeNum() {
		if (FontBitmap[0] != null && !FontBitmap[0].isRecycled())
			FontBitmap[0].recycle();
		FontBitmap[0] = null;
	}

	/**
	 * Glyphs come from the global XGameValue.font, not this instance. x advances by each glyph's
	 * bitmap width, and each temporary glyph bitmap is recycled after it is drawn.
	 */
	public void DrawBitmapFontS(XSprite sp, String str, int x, int y,
			XColor color, int FontSize, XColor Left) {
		int w = 0;
		char[] strs = str.toCharArray();
		for (int i = 0; i < strs.length; i++) {
			Bitmap b = XGameValue.font.GetFont(String.valueOf(strs[i]));
			sp.drawBitmapText(String.valueOf(strs[i]), x + w, y, color,
					XGameValue.data.System.FontSize, b, FontSize, Left);
			w += b.getWidth();
			if (b != null && !b.isRecycled())
				b.recycle();
		}
	}

	public void DrawNumber(XSprite sp, int num, int x, int y) {

		try {
			// The sign is dropped: -42 draws "4" then "2".
			int num1 = Math.abs(num);

			String str = String.valueOf(num1);

			int width2 = 0;

			char[] chars = str.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				Bitmap b1 = GetNumber(Integer.valueOf(String.valueOf(chars[i])));

				if (b1 != null) {

					Canvas c = new Canvas(sp.getBitmap());
					Matrix matrix = new Matrix();

					// A pure translation matrix places each digit at (x + width2, y) on the
					// sprite's own bitmap.
					float[] value = { 1, 0, x + width2, 0, 1, y, 0, 0, 1 };

					matrix.setValues(value);

					c.drawBitmap(b1, matrix, paint);
				}

				width2 += b1.getWidth();

				if (!b1.isRecycled()) {
					b1.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到字符的位图
	 */
	public Bitmap GetFont(String key) {

		// A key with no glyph is drawn with the "□" glyph instead.
		FontData fd = this.hash.get(key);

		Bitmap b;
		Canvas c;
		if (fd == null) {

			return GetFont("□");
		} else {

			// With 10 rows and 8 cols a sheet holds 80 glyphs, so index 85 is on sheet 1, cell 5:
			// column 5, row 0. The matrix shifts left by 5*maxWidth*zoom, which puts that cell at
			// the origin.
			int FontBitmapIndex = fd.index / (rows * cols);
			int var = fd.index % (rows * cols);

			// Sized to the glyph's own width and height, not the cell size, so only the cell's
			// top-left area is copied.
			b = Bitmap.createBitmap((int) (fd.width * zoom),
					(int) (fd.height * zoom), Bitmap.Config.ARGB_8888);
			c = new Canvas(b);
			Matrix matrix = new Matrix();

			float[] value = { zoom, 0, -(var % cols) * maxWidth * zoom, 0,
					zoom, -(var / cols) * maxHeight * zoom, 0, 0, 1 };

			matrix.setValues(value);
			try {
				// If the sheet is missing, the error is printed and a blank bitmap of the glyph's
				// size is returned.
				c.drawBitmap(FontBitmap[FontBitmapIndex], matrix, paint);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}

	}

	public int GetHeight(String str) {

		int c = 0;
		// The whole string is used as one key, so this gives a height only for single glyphs;
		// other strings get the "□" height.
		if (!DRemberValue.gameDataLack) {
			if (isUserBitmap) {
				FontData fd = this.hash.get(str);
				if (fd == null) {
					c = GetHeight("□");
				} else {
					c = fd.height;
				}
			} else {
				c = (int) paint.getTextSize();
			}
		} else {
			c = XGameValue.data.System.FontSize;
		}
		return c;

	}

	/**
	 * 得到数字的高度
	 */
	public int GetNumHeight() {
		return FontBitmap[0].getHeight();
	}

	/**
	 * 获得数字的宽度
	 */
	public int GetNumWidth(int num) {

		String str = String.valueOf(num);
		int width = 0;
		if (FontBitmap[0] != null) {
			// The strip holds the ten digits side by side. With a 200-pixel strip, 345 gives 3 *
			// 200 / 10 = 60; a minus sign counts as one more digit width.
			width = str.length() * FontBitmap[0].getWidth() / 10;

		} else {
			width = XGameValue.data.System.FontSize;
		}

		return width;
	}

	/**
	 * 获得数字的位图
	 */
	public Bitmap GetNumber(int num) {
		Bitmap b = null;

		if (FontBitmap[0] != null) {

			// Digit n sits n cells from the left, so with 20-pixel cells 7 is taken by shifting
			// the strip left 140 pixels.
			int numWidth = this.FontBitmap[0].getWidth() / 10;

			b = Bitmap.createBitmap(numWidth, GetNumHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(b);
			Matrix matrix = new Matrix();

			float[] value = { 1, 0, -numWidth * num, 0, 1, 0, 0, 0, 1 };

			matrix.setValues(value);
			c.drawBitmap(FontBitmap[0], matrix, paint);
		}

		return b;
	}

	public int GetWidth(String str) {
		int c = 0;
		if (!DRemberValue.gameDataLack) {
			// Sums each character's glyph width; an unknown character adds the width of "□".
			if (isUserBitmap) {
				c = 0;
				char[] chars = str.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					String s = String.valueOf(chars[i]);
					FontData fd = this.hash.get(s);
					if (fd == null) {
						c += GetWidth("□");
					}
					if (fd != null) {
						c += fd.width;
					}
				}
			} else
				c = XGameValue.CurFontSize;

		} else {
			c = XGameValue.data.System.FontSize;
		}

		return c;
	}

}
