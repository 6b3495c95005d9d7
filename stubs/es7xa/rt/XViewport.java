// Engine stand-in: a clipping layer at (x, y, width, height) in game pixels. Its children are
// drawn inside it, shifted by (ox, oy), with its opacity multiplied in.
package es7xa.rt;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class XViewport extends XNode {
	public int x, y, width, height, ox, oy;
	public float opacity = 1f;
	final List<XNode> children = new ArrayList<XNode>();
	private int z;
	private float fadeTo, slideX, slideY, shiftX, shiftY;
	private int fadeLeft, slideLeft, shiftLeft;

	public XViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		attach(XStage.root);
	}

	@Override
	int depth() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
		restack();
	}

	public void dispose() {
		detach();
	}

	boolean contains(int gx, int gy) {
		return gx >= x && gy >= y && gx < x + width && gy < y + height;
	}

	public boolean IsIn() {
		return contains(XInput.gx(), XInput.gy());
	}

	public void fadeTo(float to, int frames) {
		fadeTo = to;
		fadeLeft = frames;
		if (frames <= 0)
			opacity = to;
	}

	public void slideTo(int x, int y, int frames) {
		slideX = x;
		slideY = y;
		slideLeft = frames;
		if (frames <= 0) {
			this.x = x;
			this.y = y;
		}
	}

	public void ShiftingTo(int ox, int oy, int frames) {
		shiftX = ox;
		shiftY = oy;
		shiftLeft = frames;
		if (frames <= 0) {
			this.ox = ox;
			this.oy = oy;
		}
	}

	public void stopTrans() {
		fadeLeft = slideLeft = shiftLeft = 0;
	}

	@Override
	void tick() {
		if (fadeLeft > 0)
			opacity = step(opacity, fadeTo, fadeLeft--);
		if (slideLeft > 0) {
			x = Math.round(step(x, slideX, slideLeft));
			y = Math.round(step(y, slideY, slideLeft--));
		}
		if (shiftLeft > 0) {
			ox = Math.round(step(ox, shiftX, shiftLeft));
			oy = Math.round(step(oy, shiftY, shiftLeft--));
		}
		XStage.tick(children);
	}

	@Override
	void draw(Canvas c, float alpha) {
		float a = Math.max(0f, Math.min(1f, opacity)) * alpha;
		if (a <= 0)
			return;
		c.save();
		c.clipRect(x, y, x + width, y + height);
		c.translate(x + ox, y + oy);
		XStage.draw(children, c, a);
		c.restore();
	}
}
