// Engine stand-in: a sprite, drawn every frame from construction until dispose(), in the root or
// in its viewport. Position and zoom are in game pixels; zoom is about the top-left corner,
// mirror flips within the sprite's own width. Text: drawText puts the baseline at y + size;
// drawBitmapText puts a glyph's top at y + size. Style 1 adds a shadow and style 2 an outline, in
// the shadow colour. dispose() never recycles the bitmap; updateBitmap() has nothing to do, as
// the live bitmap is drawn each frame.
package es7xa.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

public class XSprite extends XNode {
	public int width, height;
	public float zoomX = 1f, zoomY = 1f;
	public boolean visible = true, mirror, isReZoom;
	public Object tag;
	public Paint paint;
	public XViewport viewport;
	Bitmap bitmap;
	private float scaleX, scaleY;
	private int scaleLeft;

	public XSprite(Bitmap bitmap) {
		this(bitmap, null);
	}

	public XSprite(Bitmap bitmap, XViewport viewport) {
		this.viewport = viewport;
		paint = new Paint();
		paint.setAntiAlias(true);
		setBitmap(bitmap);
		attach(viewport != null ? viewport.children : XStage.root);
	}

	public XSprite(int width, int height, XColor color) {
		this(filled(width, height, color));
	}

	private static Bitmap filled(int w, int h, XColor color) {
		Bitmap b = XBitmap.CBitmap(w, h);
		if (color != null)
			b.eraseColor(color.CColor());
		return b;
	}

	protected void initTexture(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		initTexture(bitmap);
		width = bitmap == null ? 0 : bitmap.getWidth();
		height = bitmap == null ? 0 : bitmap.getHeight();
	}

	public void changeOtherBitmap(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void disposeBitmap() {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
	}

	private Canvas canvas() {
		if (bitmap == null || bitmap.isRecycled())
			return null;
		if (!bitmap.isMutable())
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		return new Canvas(bitmap);
	}

	public void clearBitmap() {
		Canvas c = canvas();
		if (c != null)
			bitmap.eraseColor(Color.TRANSPARENT);
	}

	public void updateBitmap() {
	}

	public void drawText(String text, int x, int y, XColor color, float size, int style, XColor shadow) {
		Canvas c = canvas();
		if (c == null || text == null)
			return;
		paint.setTextSize(size);
		paint.setStyle(Paint.Style.FILL);
		float base = y + size;
		if (shadow != null && (style == 1 || style == 2)) {
			paint.setColor(shadow.CColor());
			if (style == 1) {
				c.drawText(text, x + 1, base + 1, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2);
				c.drawText(text, x, base, paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}
		paint.setColor(color == null ? Color.WHITE : color.CColor());
		c.drawText(text, x, base, paint);
	}

	public void drawBitmapText(String text, int x, int y, XColor color, int size, Bitmap glyph, int style,
			XColor shadow) {
		Canvas c = canvas();
		if (c == null || glyph == null || glyph.isRecycled())
			return;
		Paint p = new Paint();
		int top = y + size;
		if (shadow != null && (style == 1 || style == 2)) {
			p.setColorFilter(new PorterDuffColorFilter(shadow.CColor(), PorterDuff.Mode.SRC_IN));
			if (style == 1) {
				c.drawBitmap(glyph, x + 1, top + 1, p);
			} else {
				for (int d = -1; d <= 1; d += 2) {
					c.drawBitmap(glyph, x + d, top, p);
					c.drawBitmap(glyph, x, top + d, p);
				}
			}
		}
		p.setColorFilter(new PorterDuffColorFilter(color == null ? Color.WHITE : color.CColor(), PorterDuff.Mode.SRC_IN));
		c.drawBitmap(glyph, x, top, p);
	}

	public void fade(float from, float to, int frames) {
		opacity = from;
		fadeTo(to, frames);
	}

	public void scaleTo(float zx, float zy, int frames) {
		scaleX = zx;
		scaleY = zy;
		scaleLeft = frames;
		if (frames <= 0) {
			zoomX = zx;
			zoomY = zy;
		}
	}

	@Override
	public void stopTrans() {
		super.stopTrans();
		scaleLeft = 0;
	}

	public boolean isSliding() {
		return sliding();
	}

	@Override
	void tick() {
		super.tick();
		if (scaleLeft > 0) {
			zoomX = step(zoomX, scaleX, scaleLeft);
			zoomY = step(zoomY, scaleY, scaleLeft--);
		}
	}

	/** The sprite's rectangle on the screen, in game pixels. */
	public Rect GetRect() {
		int ax = x, ay = y;
		if (viewport != null) {
			ax += viewport.x + viewport.ox;
			ay += viewport.y + viewport.oy;
		}
		return new Rect(ax, ay, ax + (int) (width * zoomX), ay + (int) (height * zoomY));
	}

	public boolean isSelected() {
		if (!visible || owner == null)
			return false;
		int gx = XInput.gx(), gy = XInput.gy();
		if (viewport != null && !viewport.contains(gx, gy))
			return false;
		return GetRect().contains(gx, gy);
	}

	public boolean IsSelectWithOpactiy() {
		if (!isSelected() || bitmap == null || bitmap.isRecycled())
			return false;
		Rect r = GetRect();
		int px = (int) ((XInput.gx() - r.left) / zoomX), py = (int) ((XInput.gy() - r.top) / zoomY);
		if (mirror)
			px = width - 1 - px;
		try {
			return Color.alpha(bitmap.getPixel(px, py)) > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	void draw(Canvas c, float alpha) {
		float a = Math.max(0f, Math.min(1f, opacity)) * alpha;
		if (!visible || a <= 0 || bitmap == null || bitmap.isRecycled())
			return;
		Matrix m = new Matrix();
		if (mirror) {
			m.postScale(-1, 1);
			m.postTranslate(bitmap.getWidth(), 0);
		}
		m.postScale(zoomX, zoomY);
		m.postTranslate(x, y);
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		p.setAlpha((int) (a * 255));
		c.drawBitmap(bitmap, m, p);
	}
}
