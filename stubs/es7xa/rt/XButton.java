// Engine stand-in: a button of three sprites in one viewport: back (the image; the active image
// while pressed, isMoved or mouseOn), draw1 (a clear layer the project draws on; getSprite()) and
// draw2 (the name, in XVal.FONT_COLOR at XVal.FONT_SIZE, or the given glyph bitmaps side by side,
// centred unless text offsets are given). A click is a tap inside back. The two boolean flags and
// the trailing boolean are kept but change nothing: the callers do not show what they meant.
package es7xa.rt;

import android.graphics.Bitmap;

import java.util.List;

public class XButton {
	public XSprite back, draw1, draw2;
	public int index;
	public boolean isMoved, mouseOn;
	public Object tag;
	private Bitmap normal, active;
	private final String name;
	private final List<?> glyphs;
	private final int style;
	private final XColor shadow;
	private final Integer textX, textY;
	private final XViewport viewport;

	public XButton(Bitmap normal, Bitmap active, String name, XViewport viewport, boolean flagA, boolean flagB,
			int style, XColor shadow) {
		this(normal, active, name, viewport, null, style, shadow, null, null);
	}

	public XButton(Bitmap normal, Bitmap active, String name, XViewport viewport, boolean flagA, Object glyphs,
			boolean flagB, int style, XColor shadow) {
		this(normal, active, name, viewport, (List<?>) glyphs, style, shadow, null, null);
	}

	public XButton(Bitmap normal, Bitmap active, String name, XViewport viewport, boolean flagA, boolean flagB,
			int style, XColor shadow, Integer textX, Integer textY, boolean flagC) {
		this(normal, active, name, viewport, null, style, shadow, textX, textY);
	}

	public XButton(Bitmap normal, Bitmap active, String name, XViewport viewport, boolean flagA, Object glyphs,
			boolean flagB, int style, XColor shadow, Integer textX, Integer textY, boolean flagC) {
		this(normal, active, name, viewport, (List<?>) glyphs, style, shadow, textX, textY);
	}

	private XButton(Bitmap normal, Bitmap active, String name, XViewport viewport, List<?> glyphs, int style,
			XColor shadow, Integer textX, Integer textY) {
		this.name = name;
		this.glyphs = glyphs;
		this.style = style;
		this.shadow = shadow;
		this.textX = textX;
		this.textY = textY;
		this.viewport = viewport;
		this.normal = normal;
		this.active = active;
		back = new XSprite(normal != null ? normal : XBitmap.CBitmap(1, 1), viewport);
		draw1 = new XSprite(XBitmap.CBitmap(back.width, back.height), viewport);
		draw2 = new XSprite(XBitmap.CBitmap(back.width, back.height), viewport);
		drawName();
	}

	private void drawName() {
		int w = back.width, h = back.height, size = XVal.FONT_SIZE;
		if (glyphs != null) {
			int total = 0, gh = 0;
			for (Object g : glyphs)
				if (g != null) {
					total += ((Bitmap) g).getWidth();
					gh = Math.max(gh, ((Bitmap) g).getHeight());
				}
			int x = textX != null ? textX : (w - total) / 2;
			int top = textY != null ? textY : (h - gh) / 2;
			for (int i = 0; i < glyphs.size(); i++) {
				Bitmap g = (Bitmap) glyphs.get(i);
				if (g == null)
					continue;
				draw2.drawBitmapText(name, x, top - size, XVal.FONT_COLOR, size, g, style, shadow);
				x += g.getWidth();
			}
		} else if (name != null && name.length() > 0) {
			draw2.paint.setTextSize(size);
			int x = textX != null ? textX : (w - XFont.GetWidth(name, draw2.paint)) / 2;
			int y = textY != null ? textY : (h - size) / 2 - size / 5;
			draw2.drawText(name, x, y, XVal.FONT_COLOR, size, style, shadow);
		}
	}

	public XSprite getSprite() {
		return draw1;
	}

	public int getX() {
		return back.x;
	}

	public int getY() {
		return back.y;
	}

	public int width() {
		return back.width;
	}

	public int height() {
		return back.height;
	}

	private XSprite[] layers() {
		return new XSprite[] { back, draw1, draw2 };
	}

	public void setX(int x) {
		for (XSprite s : layers())
			s.x = x;
	}

	public void setY(int y) {
		for (XSprite s : layers())
			s.y = y;
	}

	public void setZ(int z) {
		for (XSprite s : layers())
			s.setZ(z);
	}

	public void setVisible(boolean visible) {
		for (XSprite s : layers())
			s.visible = visible;
	}

	public void setOpactiy(float opacity) {
		for (XSprite s : layers())
			s.opacity = opacity;
	}

	public void setFade(float to, int frames) {
		for (XSprite s : layers())
			s.fadeTo(to, frames);
	}

	public void setSlide(int x, int y, int frames) {
		for (XSprite s : layers())
			s.slideTo(x, y, frames);
	}

	public void setCale(float zx, float zy, int frames) {
		for (XSprite s : layers())
			s.scaleTo(zx, zy, frames);
	}

	public void setBitmap(Bitmap normal, Bitmap active) {
		this.normal = normal;
		this.active = active;
		back.setBitmap(normal);
		draw1.setBitmap(XBitmap.CBitmap(back.width, back.height));
		draw2.setBitmap(XBitmap.CBitmap(back.width, back.height));
		drawName();
	}

	public boolean update() {
		boolean down = XInput.pressed && back.isSelected();
		Bitmap want = (down || isMoved || mouseOn) && active != null ? active : normal;
		Bitmap now = back.getBitmap();
		if (want != null && now != want && (now == normal || now == active))
			back.initTexture(want);
		return down;
	}

	public boolean isClick() {
		return XInput.OnTouchClick() && back.isSelected();
	}

	public void dispose() {
		for (XSprite s : layers())
			s.dispose();
	}

	public void disposeMin() {
		dispose();
	}
}
