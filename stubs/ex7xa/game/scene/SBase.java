// Engine stand-in: the base of a scene. new X() runs Init(); new X(arg) runs Bulid(arg), then
// Init(). The loop calls update() on XVal.scene every frame; dispose() is the scene's own call.
package ex7xa.game.scene;

public class SBase {
	public SBase() {
		Init();
	}

	public SBase(Object arg) {
		Bulid(arg);
		Init();
	}

	public void Bulid(Object arg) {
	}

	public void Init() {
	}

	public void update() {
	}

	public void dispose() {
	}
}
