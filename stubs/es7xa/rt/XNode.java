// Engine stand-in: what the stage draws, a sprite or a viewport, with the position, z, opacity and
// fade and slide tweens they share. Siblings draw by z, then by
// the order of creation or of the last setZ.
package es7xa.rt;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

abstract class XNode {
	private static long counter;
	long seq = ++counter;
	List<XNode> owner;
	public int x, y, z;
	public float opacity = 1f;
	private float fadeTo, slideX, slideY;
	private int fadeLeft, slideLeft;

	public void setZ(int z) {
		this.z = z;
		restack();
	}

	public void dispose() {
		detach();
	}

	abstract void draw(Canvas c, float alpha);

	/** Steps the node's tweens one frame. */
	void tick() {
		if (fadeLeft > 0)
			opacity = step(opacity, fadeTo, fadeLeft--);
		if (slideLeft > 0) {
			x = Math.round(step(x, slideX, slideLeft));
			y = Math.round(step(y, slideY, slideLeft--));
		}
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

	public void stopTrans() {
		fadeLeft = slideLeft = 0;
	}

	boolean sliding() {
		return slideLeft > 0;
	}

	void restack() {
		seq = ++counter;
	}

	void attach(List<XNode> list) {
		owner = list;
		synchronized (list) {
			list.add(this);
		}
	}

	void detach() {
		if (owner != null)
			synchronized (owner) {
				owner.remove(this);
			}
		owner = null;
	}

	static List<XNode> sorted(List<XNode> list) {
		List<XNode> copy;
		synchronized (list) {
			copy = new ArrayList<XNode>(list);
		}
		copy.sort((a, b) -> a.z != b.z ? Integer.compare(a.z, b.z) : Long.compare(a.seq, b.seq));
		return copy;
	}

	/** One linear step of a tween towards `to` with `left` frames to go. */
	static float step(float v, float to, int left) {
		return left <= 1 ? to : v + (to - v) / left;
	}
}
