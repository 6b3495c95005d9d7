package main.test.opalyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.orange.org_player_new_alone123.MainActive;

import es7xa.activity.run.XView;
import es7xa.rt.XInput;
import es7xa.rt.XVal;

import java.io.File;
import java.time.Duration;

import main.box.DownGame.DownService;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the host's part around the program under Robolectric: starts MainActive, follows it into
 * OrgPlayerActivity, creates the loading view's surface, sizes the storage, answers media, and then
 * runs the game view one frame at a time.
 */
public class Host {
	public MainActive main;
	public OrgPlayerActivity player;
	public XView view;

	/** Runs the launcher until the game view shows its first scene. */
	public static Host start() throws Exception {
		Host h = new Host();
		XView.manual = true;
		XVal.scene = null;
		XGameValue.data = null;
		XGameValue.canvas = null;
		XGameValue.logic = null;
		XGameValue.isGaming = false;
		XGameValue.allActivities.clear();
		DRemberValue.RecSaveState = 0;
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File storage = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(new File(storage, "avgorangenewaloneflower/83480"), 1 << 20, 1 << 19, 1 << 19);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownService.class),
				Robolectric.setupService(DownService.class).onBind(null));
		h.main = Robolectric.buildActivity(MainActive.class).setup().get();
		Intent next = null;
		for (int k = 0; k < 500 && next == null; k++) {
			idle(20);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		h.player = Robolectric.buildActivity(OrgPlayerActivity.class, next).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		GameLoadView load = find(loading.getWindow().getDecorView(), GameLoadView.class);
		SurfaceHolder holder = shadowOf(load).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(load).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		for (int k = 0; k < 1000 && h.view == null; k++) {
			idle(20);
			h.view = find(h.player.getWindow().getDecorView(), XView.class);
		}
		h.view.measure(View.MeasureSpec.makeMeasureSpec(XVal.SWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(XVal.SHeight, View.MeasureSpec.EXACTLY));
		h.view.layout(0, 0, XVal.SWidth, XVal.SHeight);
		return h;
	}

	static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				T t = find(((ViewGroup) v).getChildAt(k), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Runs n frames of the game, with the main thread's messages of each frame's time. */
	public Host frames(int n) {
		for (int k = 0; k < n; k++) {
			view.step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / XVal.FPS));
		}
		return this;
	}

	/** A tap at a point in game pixels, then frames to let it land. */
	public Host tap(int x, int y) {
		float vx = x * XVal.SZoom + XVal.SceneDX, vy = y * XVal.SZoom + XVal.SceneDY;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
		return frames(2);
	}

	/** A key press and release on the player activity (BACK, MENU). */
	public Host key(int code) {
		player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		player.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		return frames(2);
	}

	public Object scene() {
		return XVal.scene;
	}

	public Activity activity() {
		return player;
	}

	/** What the game view shows now. */
	public Bitmap screenshot() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** Keys are level flags: a test that sets one clears it with this. */
	public static void clearKeys() {
		XInput.clearAllKey();
	}
}
