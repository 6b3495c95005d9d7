// Engine stand-in: what the stage draws, a sprite or a viewport. Siblings draw by depth, then by
// the order of creation or of the last setZ.
package es7xa.rt;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

abstract class XNode {
	private static long counter;
	long seq = ++counter;
	List<XNode> owner;

	abstract int depth();

	abstract void draw(Canvas c, float alpha);

	abstract void tick();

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
		copy.sort((a, b) -> a.depth() != b.depth() ? Integer.compare(a.depth(), b.depth()) : Long.compare(a.seq, b.seq));
		return copy;
	}

	/** One linear step of a tween towards `to` with `left` frames to go. */
	static float step(float v, float to, int left) {
		return left <= 1 ? to : v + (to - v) / left;
	}
}
