// Engine stand-in: a clipping layer at (x, y, width, height) in game pixels. Its children are
// drawn inside it, shifted by (ox, oy), with its opacity multiplied in.
package es7xa.rt;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class XViewport extends XNode {
	public int width, height, ox, oy;
	final List<XNode> children = new ArrayList<XNode>();
	private float shiftX, shiftY;
	private int shiftLeft;

	public XViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		attach(XStage.root);
	}

	boolean contains(int gx, int gy) {
		return gx >= x && gy >= y && gx < x + width && gy < y + height;
	}

	public boolean IsIn() {
		return contains(XInput.gx(), XInput.gy());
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

	@Override
	public void stopTrans() {
		super.stopTrans();
		shiftLeft = 0;
	}

	@Override
	void tick() {
		super.tick();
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
