/*
 * A full-screen effect whose update and dispose steps both do nothing.
 */
package game.canvas;

/** 全屏特效：没有事件启动它，保持空闲 */
public class CSpeedFast {
	public void update() {
	}

	public void dispose() {
	}
}
