// Engine stand-in: the root of everything drawn, and one frame of the loop: input, the current
// scene's update (XVal.scene read fresh, skipped when null), tweens and animations, then drawing.
package es7xa.rt;

import android.graphics.Canvas;
import android.graphics.Color;

import ex7xa.game.scene.SBase;

import java.util.ArrayList;
import java.util.List;

public class XStage {
	public static final Object LOCK = new Object();
	static final List<XNode> root = new ArrayList<XNode>();

	/** A new game view starts with nothing drawn. */
	public static void clear() {
		synchronized (root) {
			root.clear();
		}
	}

	public static void frame() {
		synchronized (LOCK) {
			XInput.beginFrame();
			SBase s = XVal.scene;
			if (s != null)
				s.update();
			tick(root);
			XInput.endFrame();
		}
	}

	static void tick(List<XNode> list) {
		for (XNode n : XNode.sorted(list))
			n.tick();
	}

	public static void render(Canvas c) {
		synchronized (LOCK) {
			c.drawColor(Color.BLACK);
			draw(root, c, 1f);
		}
	}

	static void draw(List<XNode> list, Canvas c, float alpha) {
		for (XNode n : XNode.sorted(list)) {
			try {
				n.draw(c, alpha);
			} catch (RuntimeException e) {
				// one bad sprite must not stop the frame
			}
		}
	}
}
