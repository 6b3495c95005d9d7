// Engine stand-in: the game view. It creates the first scene, and a loop thread runs frames at
// XVal.FPS: the current scene's update, tweens and animations, then drawing into a game-sized
// buffer that onDraw scales by XVal.SZoom and centres at (XVal.SceneDX, XVal.SceneDY). Touches and
// D-pad / Enter / 0, 1, 3 keys go to XInput; other keys (BACK, MENU) stay with the activity.
// A plain View rather than a SurfaceView, so it can also be drawn with draw(Canvas). With
// manual = true no thread starts and step() runs one frame on the caller's thread.
package es7xa.activity.run;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import es7xa.rt.XInput;
import es7xa.rt.XStage;
import es7xa.rt.XVal;

public class XView extends View {
	public static boolean manual;
	private final Class<?> first;
	private boolean started;
	private volatile boolean running;
	private Bitmap back, front;

	public XView(Activity activity, int width, int height, Class<?> scene) {
		super(activity);
		XVal.GWidth = width;
		XVal.GHeight = height;
		first = scene;
		XStage.clear();
		setFocusable(true);
		back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		layout(XVal.SWidth, XVal.SHeight);
	}

	private void layout(int w, int h) {
		if (w <= 0 || h <= 0)
			return;
		XVal.SZoom = Math.min(w / (float) XVal.GWidth, h / (float) XVal.GHeight);
		XVal.SceneDX = (int) ((w - XVal.GWidth * XVal.SZoom) / 2);
		XVal.SceneDY = (int) ((h - XVal.GHeight * XVal.SZoom) / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		layout(w, h);
	}

	/** One frame of the loop. */
	public void step() {
		synchronized (XStage.LOCK) {
			if (!started) {
				started = true;
				if (XVal.scene == null) {
					try {
						XVal.scene = (ex7xa.game.scene.SBase) first.getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
			XStage.frame();
			XStage.render(new Canvas(back));
		}
		synchronized (this) {
			Bitmap b = front;
			front = back;
			back = b;
		}
		postInvalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (manual || running)
			return;
		running = true;
		Thread loop = new Thread(new Runnable() {
			public void run() {
				while (running) {
					long t = System.currentTimeMillis();
					step();
					long wait = 1000 / Math.max(1, XVal.FPS) - (System.currentTimeMillis() - t);
					if (wait > 0)
						try {
							Thread.sleep(wait);
						} catch (InterruptedException e) {
							return;
						}
				}
			}
		}, "XView loop");
		loop.setDaemon(true);
		loop.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(XVal.SceneDX, XVal.SceneDY);
		canvas.scale(XVal.SZoom, XVal.SZoom);
		canvas.drawBitmap(front, 0, 0, null);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		XInput.post(event.getActionMasked(), (int) event.getX(), (int) event.getY());
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return XInput.key(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return XInput.key(keyCode, false) || super.onKeyUp(keyCode, event);
	}
}
