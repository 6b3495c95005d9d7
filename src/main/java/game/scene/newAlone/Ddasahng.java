/*
 * A scene that only waits for the back key, then disposes itself and returns to XSGame.
 */
package game.scene.newAlone;

import es7xa.rt.XInput;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;

/** 打赏：返回键回到游戏 */
public class Ddasahng extends SBase {
	@Override
	public void update() {
		if (XInput.BackButton) {
			XInput.BackButton = false;
			dispose();
			XVal.scene = new XSGame();
		}
	}
}
