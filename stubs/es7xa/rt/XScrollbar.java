// Engine stand-in: a bar of two sprites: back (the track image) and top (the fill image, cut to
// width * value / max). A drag over the bar sets the value from the touch x.
package es7xa.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class XScrollbar {
	public XSprite back, top;
	public Object tag;
	public int value;
	private int max, drawn = -1;
	private final Bitmap bar;

	public XScrollbar(Bitmap track, Bitmap bar, int value, int max) {
		this.bar = bar;
		this.value = value;
		this.max = Math.max(1, max);
		back = new XSprite(track != null ? track : XBitmap.CBitmap(1, 1));
		top = new XSprite(XBitmap.CBitmap(back.width, back.height));
	}

	public void reDrawBar() {
		drawn = value;
		top.clearBitmap();
		if (bar == null || bar.isRecycled())
			return;
		int w = bar.getWidth() * Math.max(0, Math.min(value, max)) / max;
		if (w > 0)
			new Canvas(top.getBitmap()).drawBitmap(bar, new Rect(0, 0, w, bar.getHeight()),
					new Rect(0, 0, w, bar.getHeight()), null);
	}

	public void setValue(int value, int max) {
		this.value = value;
		this.max = Math.max(1, max);
	}

	public void update() {
		if (value != drawn)
			reDrawBar();
	}

	public void updateValue() {
		int gx = XInput.gx(), gy = XInput.gy();
		if (!back.visible || gx < back.x || gx > back.x + back.width || gy < back.y - back.height
				|| gy > back.y + back.height * 2)
			return;
		value = Math.max(0, Math.min(max, (gx - back.x) * max / Math.max(1, back.width)));
		reDrawBar();
	}

	public int width() {
		return back.width;
	}

	public void SetVisible(boolean visible) {
		back.visible = top.visible = visible;
	}

	public void setX(int x) {
		back.x = top.x = x;
	}

	public void setY(int y) {
		back.y = top.y = y;
	}

	public void setZ(int z) {
		back.setZ(z);
		top.setZ(z);
	}

	public void dispose() {
		back.dispose();
		top.dispose();
	}
}
