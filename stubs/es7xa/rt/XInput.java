// Engine stand-in: the input latch. Touches arrive from the view's UI thread (post) and are
// applied at the start of a frame (beginFrame); a tap's down and up land in the same frame.
// Touch coordinates are view pixels. OnTouchDown, OnTouchUp and the click last one frame, the
// click in the frame after the one with OnTouchUp (XSCG shows a picture on a click and hides it on
// the next touch-up, so a tap's own up must come first);
// OnTouchMove is set past an 8 px drag and cleared on up; OnTouchLong after 15 frames (half a
// second at 30 FPS) held without a drag. Keys are level flags, cleared on key-up or by
// clearAllKey; BACK, MENU and HOME are set by the activity, not here.
package es7xa.rt;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayDeque;

public class XInput {
	public static boolean BackButton, HomeButton, MenuButton;
	public static boolean OnTouchDown, OnTouchMove, OnTouchUp, OnTouchLong;
	public static boolean OnTouchDownKey, OnTouchUpKey, OnTouchLeftKey, OnTouchRightKey, OnTouchEnterKey;
	public static boolean OnTouchKey_0, OnTouchKey_1, OnTouchKey_3;
	public static int TouchX, TouchY, TouchDY;

	private static final int SLOP = 8, LONG_FRAMES = 15;
	private static final ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
	static boolean pressed;
	private static boolean click, nextClick, moved;
	private static int downX, downY, held;

	public static boolean OnTouchClick() {
		return click;
	}

	public static void clearAllKey() {
		BackButton = HomeButton = MenuButton = false;
		OnTouchDownKey = OnTouchUpKey = OnTouchLeftKey = OnTouchRightKey = OnTouchEnterKey = false;
		OnTouchKey_0 = OnTouchKey_1 = OnTouchKey_3 = false;
		OnTouchDown = OnTouchUp = click = nextClick = false;
	}

	/** A touch from the view (MotionEvent action, view pixels). */
	public static void post(int action, int x, int y) {
		synchronized (queue) {
			queue.add(new int[] { action, x, y });
		}
	}

	/** A key from the view; true when the engine uses it. */
	public static boolean key(int code, boolean down) {
		switch (code) {
		case KeyEvent.KEYCODE_DPAD_UP:
			OnTouchUpKey = down;
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			OnTouchDownKey = down;
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			OnTouchLeftKey = down;
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			OnTouchRightKey = down;
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			OnTouchEnterKey = down;
			return true;
		case KeyEvent.KEYCODE_0:
			OnTouchKey_0 = down;
			return true;
		case KeyEvent.KEYCODE_1:
			OnTouchKey_1 = down;
			return true;
		case KeyEvent.KEYCODE_3:
			OnTouchKey_3 = down;
			return true;
		}
		return false;
	}

	static void beginFrame() {
		click = nextClick;
		nextClick = false;
		synchronized (queue) {
			while (!queue.isEmpty()) {
				int[] e = queue.poll();
				TouchX = e[1];
				TouchY = e[2];
				if (e[0] == MotionEvent.ACTION_DOWN) {
					TouchDY = TouchY;
					downX = TouchX;
					downY = TouchY;
					OnTouchDown = pressed = true;
					moved = OnTouchMove = OnTouchLong = false;
					held = 0;
				} else if (e[0] == MotionEvent.ACTION_MOVE) {
					if (Math.abs(TouchX - downX) > SLOP || Math.abs(TouchY - downY) > SLOP)
						moved = OnTouchMove = true;
				} else if (e[0] == MotionEvent.ACTION_UP || e[0] == MotionEvent.ACTION_CANCEL) {
					OnTouchUp = true;
					nextClick = pressed && !moved && !OnTouchLong && e[0] == MotionEvent.ACTION_UP;
					pressed = moved = OnTouchMove = OnTouchLong = false;
					break;
				}
			}
		}
		if (pressed && !moved && ++held >= LONG_FRAMES)
			OnTouchLong = true;
	}

	static void endFrame() {
		OnTouchDown = OnTouchUp = click = false;
	}

	/** The touch point in game pixels. */
	static int gx() {
		return (int) ((TouchX - XVal.SceneDX) / XVal.SZoom);
	}

	static int gy() {
		return (int) ((TouchY - XVal.SceneDY) / XVal.SZoom);
	}
}
