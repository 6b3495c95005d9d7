package main.test.opalyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import es7xa.rt.XVal;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.box.DownGame.DownService;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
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
	public org.robolectric.android.controller.ActivityController<OrgPlayerActivity> playerController;
	public XView view;

	/** System.exit ends the test JVM: it is stopped here, and the program's exit is seen as this. */
	public static class Exit extends SecurityException {
		Exit() {
			super("System.exit");
		}
	}

	/**
	 * Installs the trap once; a later call finds a Trap in place and keeps it. On Java 18 and
	 * later, setSecurityManager throws unless the JVM allows a security manager
	 * (java.security.manager=allow).
	 */
	@SuppressWarnings("removal")
	static void trapExit() {
		if (!(System.getSecurityManager() instanceof Trap))
			System.setSecurityManager(new Trap());
	}

	@SuppressWarnings("removal")
	static class Trap extends SecurityManager {
		@Override
		public void checkExit(int status) {
			// Only an exit with the player activity or the program's own code on the stack becomes
			// Exit. Any other caller, such as the test runner at its end, exits as usual.
			for (StackTraceElement e : Thread.currentThread().getStackTrace())
				if (e.getClassName().startsWith("main.test.opalyer.OrgPlayerActivity")
						|| e.getClassName().startsWith("com.orange."))
					throw new Exit();
		}

		/**
		 * Left empty so that no other permission check fails under this manager.
		 */
		@Override
		public void checkPermission(java.security.Permission perm) {
		}
	}

	/**
	 * DownloadManager.Request as a phone has it for an app that targets an SDK below 29 (legacy
	 * storage): a download may go to any folder of the external storage, made when absent.
	 * Robolectric's own allows only the standard folders, whatever the target, and takes a folder
	 * that starts with "/" from the root of the machine.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The Request this shadow stands for, returned so that calls chain as on the real class.
		 */
		@RealObject
		DownloadManager.Request request;

		@Override
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
			// Apps that target 29 or later get Robolectric's own behaviour.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 29)
				return super.setDestinationInExternalPublicDir(dirType, subPath);
			// dirType is taken as a folder name under the external storage, whether or not it is a
			// standard one.
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			// isDirectory comes first because mkdirs also returns false for a folder that already
			// exists.
			if (!dir.isDirectory() && !dir.mkdirs())
				throw new IllegalStateException("Unable to create directory: " + dir);
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/** Runs the launcher until the game view shows its first scene. */
	public static Host start() throws Exception {
		// The trap goes in before anything of the program runs, so an exit during launch is caught
		// too.
		trapExit();
		Host h = new Host();
		XView.manual = true;
		XVal.scene = null;
		XGameValue.data = null;
		XGameValue.canvas = null;
		XGameValue.logic = null;
		XGameValue.isGaming = false;
		// a new process: nothing of an earlier run is left in the statics
		XGameValue.isNew = false;
		XGameValue.stos = null;
		XGameValue.system = null;
		XGameValue.font = null;
		XGameValue.oafs.clear();
		XGameValue.inSCui = false;
		XGameValue.CUIFromIndex = -1;
		DRemberValue.Folwers = 0;
		DRemberValue.laString = null;
		DRemberValue.alone = null;
		XGameValue.allActivities.clear();
		DRemberValue.RecSaveState = 0;
		DRemberValue.isRecSave = false;
		// Every media source reports 600000 ms (ten minutes) and no preparation delay, so any
		// audio the game opens can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		File storage = Environment.getExternalStorageDirectory();
		// 1 << 20 blocks in all and 1 << 19 (524288) free and available: half the storage is free.
		ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
		// A StatFs made on this folder gets the same figures.
		ShadowStatFs.registerStats(new File(storage, "avgorangenewaloneflower/83480"), 1 << 20, 1 << 19, 1 << 19);
		// A bind to DownService gets the binder of a DownService set up here, and its onBind
		// receives a null Intent.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DownService.class),
				Robolectric.setupService(DownService.class).onBind(null));
		h.main = Robolectric.buildActivity(MainActive.class).setup().get();
		Intent next = null;
		// Up to 500 rounds of 20 ms (10 s of real and looper time) wait for the launcher to start
		// the player. When none comes, next stays null.
		for (int k = 0; k < 500 && next == null; k++) {
			idle(20);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		h.playerController = Robolectric.buildActivity(OrgPlayerActivity.class, next).setup();
		h.player = h.playerController.get();
		// The latest dialog must hold a GameLoadView, or the lines below fail on null.
		Dialog loading = ShadowDialog.getLatestDialog();
		GameLoadView load = find(loading.getWindow().getDecorView(), GameLoadView.class);
		// The fake holder's callbacks never fire on their own, so surfaceCreated is called by
		// hand.
		SurfaceHolder holder = shadowOf(load).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(load).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		// Up to 1000 rounds of 20 ms (20 s) wait for the XView to appear in the player's window.
		// view stays null if it never does.
		for (int k = 0; k < 1000 && h.view == null; k++) {
			idle(20);
			h.view = find(h.player.getWindow().getDecorView(), XView.class);
		}
		// The window is not laid out here. Without this, the view's width and height stay 0 and
		// screenshot cannot make a bitmap.
		h.view.measure(View.MeasureSpec.makeMeasureSpec(XVal.SWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(XVal.SHeight, View.MeasureSpec.EXACTLY));
		h.view.layout(0, 0, XVal.SWidth, XVal.SHeight);
		return h;
	}

	/**
	 * Android kills the process of the open game: the player pauses and stops, then the process ends
	 * (its windows go with it); the launcher starts the program again. Files stay.
	 */
	public Host restart() throws Exception {
		// Threads alive now are recorded, so settle waits only for those that the pause and stop
		// start.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		playerController.pause().stop();
		settle(before, 5000);
		// The old run's dialogs are dropped, so start's getLatestDialog finds the new loading
		// dialog and dialogs() lists only the new run's.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		return start();
	}

	/**
	 * Runs the main looper until each thread started since before has ended or waits, at most ms of
	 * real time.
	 */
	public static void settle(Set<Thread> before, int ms) throws InterruptedException {
		// ms / 10 rounds of 10 ms, e.g. 5000 gives 500. A thread counts as busy only while
		// RUNNABLE, and threads from before are ignored. When time runs out, it returns without
		// error.
		for (int k = 0; k < ms / 10; k++) {
			idle(10);
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				busy |= !before.contains(t) && t.getState() == Thread.State.RUNNABLE;
			if (!busy)
				return;
		}
	}

	/** The dialogs that show now. */
	public static List<AlertDialog> dialogs() {
		// Dialogs shown once and dismissed since are skipped.
		List<AlertDialog> shown = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing())
				shown.add((AlertDialog) d);
		return shown;
	}

	/** A dialog's buttons that show a text: positive, negative, neutral. */
	public static List<android.widget.Button> buttons(AlertDialog d) {
		List<android.widget.Button> shown = new ArrayList<android.widget.Button>();
		// getButton can return a button the dialog never set, with empty text; those are left out.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
				DialogInterface.BUTTON_NEUTRAL })
			if (d.getButton(which) != null && d.getButton(which).getText().length() > 0)
				shown.add(d.getButton(which));
		return shown;
	}

	/** Presses the button with this text on a dialog that shows. */
	public Host dialog(String text) throws InterruptedException {
		// The first button whose text matches exactly is clicked. idle(10) then lets its handler
		// run on the main looper.
		for (AlertDialog d : dialogs())
			for (android.widget.Button b : buttons(d))
				if (text.equals(b.getText().toString())) {
					b.performClick();
					idle(10);
					return this;
				}
		throw new AssertionError("no dialog shows a button " + text);
	}

	/**
	 * Does the downloads that DownloadManager holds, as the system would: a new request starts
	 * running, and one that runs (since an earlier call) is fetched from its URI (through the JVM's
	 * proxy, as the app's requests go), written to its destination and marked done, and
	 * ACTION_DOWNLOAD_COMPLETE is broadcast. Returns one line for each download that ended.
	 */
	public static List<String> downloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		List<String> done = new ArrayList<String>();
		// Each call moves a download one stage: new to running, then running to done. So a request
		// is fetched on the second call after it was made.
		Cursor c = dm.query(new DownloadManager.Query());
		while (c.moveToNext()) {
			long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
			ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
			// Ended downloads are left as they are.
			if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED)
				continue;
			if (r.getStatus() != DownloadManager.STATUS_RUNNING) {
				r.setStatus(DownloadManager.STATUS_RUNNING);
				continue;
			}
			File to = new File(r.getDestination().getPath());
			// URL.openStream goes through the JVM's proxy settings.
			try (InputStream in = new URL(r.getUri().toString()).openStream()) {
				byte[] data = in.readAllBytes();
				// Creates the destination's folder when the request did not.
				to.getParentFile().mkdirs();
				Files.write(to.toPath(), data);
				r.setTotalSize(data.length);
				r.setBytesSoFar(data.length);
				r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
				done.add(r.getUri() + " -> " + to + " (" + data.length + " bytes)");
			} catch (java.io.IOException e) {
				r.setStatus(DownloadManager.STATUS_FAILED);
				done.add(r.getUri() + " failed: " + e);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			idle(10);
		}
		c.close();
		return done;
	}

	/**
	 * The real sleep gives the program's own threads time. Then the main looper's clock moves by
	 * the same ms, running what falls due.
	 */
	static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Depth first, the view itself before its children. The first match wins, and the result is
	 * null when none matches.
	 */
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

	/** Creates the services that the program started since the last call, as the system would. */
	@SuppressWarnings("unchecked")
	public Host services() throws Exception {
		// Each started Intent is taken once, and its class is loaded by the component's name.
		// startCommand(0, 1) means no flags and start id 1.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(i.getComponent().getClassName()), i)
					.create().startCommand(0, 1);
		return this;
	}

	/** Runs n frames of the game, with the main thread's messages of each frame's time. */
	public Host frames(int n) {
		// One step, then the looper moves by one frame: 1000 / FPS ms in integer division, e.g. 16
		// at 60 FPS.
		for (int k = 0; k < n; k++) {
			view.step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / XVal.FPS));
		}
		return this;
	}

	/** A tap at a point in game pixels, then frames to let it land. */
	public Host tap(int x, int y) {
		// Game pixels become view pixels by the scene's zoom and offset. For example, zoom 2 and
		// offset (0, 20) turn (480, 300) into (960, 620).
		float vx = x * XVal.SZoom + XVal.SceneDX, vy = y * XVal.SZoom + XVal.SceneDY;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
		return frames(2);
	}

	/** A drag from one point to another over n frames. */
	public Host drag(int x1, int y1, int x2, int y2, int n) {
		// Unlike tap, drag and hold take view pixels, with no zoom or offset. Each move goes k/n
		// of the way in integer division: 690 to 550 in 10 steps goes 676, 662 and so on, 33 ms
		// apart.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		frames(1);
		for (int k = 1; k <= n; k++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 33, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * k / n,
					y1 + (y2 - y1) * k / n, 0));
			frames(1);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 33 + 33, MotionEvent.ACTION_UP, x2, y2, 0));
		return frames(2);
	}

	/** A key on the game view (D-pad, Enter, 0, 1, 3). */
	public Host viewKey(int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return frames(1);
	}

	/** In the game: the menu button opens custom UI 0, whose first button opens the built-in menu. */
	public Host menu() {
		key(KeyEvent.KEYCODE_MENU).frames(15);
		return tap(480, 145).frames(15);
	}

	/** Runs events through an interpreter of the game's own, as a button's events run. */
	public Host run(game.data.DEvent... events) {
		// A new interpreter, apart from the game's own. Events still running after 10 updates are
		// left unfinished.
		game.interpreter.IMain inter = new game.interpreter.IMain();
		inter.isCui = true;
		inter.JumpStory(events);
		for (int k = 0; k < 10 && !inter.IsEnd; k++)
			inter.Update();
		return frames(3);
	}

	/** Holds a touch at a point for n frames, then lets go. */
	public Host hold(int x, int y, int n) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(n);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + n * 33, MotionEvent.ACTION_UP, x, y, 0));
		return frames(1);
	}

	/** A key press and release on the player activity (BACK, MENU). */
	public Host key(int code) {
		// Calls the activity's handlers directly, so the game view does not get these keys.
		player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		player.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		return frames(2);
	}

	/**
	 * Runs frames until the condition holds (at most n frames, each given 10 ms of real time for the
	 * program's own threads); false when it never did.
	 */
	public boolean until(java.util.function.BooleanSupplier cond, int n) {
		// The condition is checked before each frame and once more at the end: n frames give n + 1
		// checks.
		for (int k = 0; k < n; k++) {
			if (cond.getAsBoolean())
				return true;
			frames(1);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return cond.getAsBoolean();
	}

	/** From the title: waits for the buttons, then taps New Game. */
	public Host newGame() {
		frames(70);
		return tap(480, 195).frames(5);
	}

	/** The text of the line the message box shows now. */
	public static String line() {
		String[] a = XGameValue.canvas.message[0].Args;
		return a == null ? "" : a[2];
	}

	/** Taps through the story until the shown line contains the text. */
	public Host next(String text) {
		// At most 60 taps of 3 frames each before it fails with the line it stopped at.
		for (int k = 0; k < 60 && !line().contains(text); k++)
			tap(480, 300).frames(3);
		if (!line().contains(text))
			throw new AssertionError("never reached \"" + text + "\", at \"" + line() + "\"");
		return this;
	}

	/** Taps until the story moves past the line it shows. */
	public Host finishLine() {
		// Stops as soon as logic.Pos changes. After 5 taps it returns without error, even if it
		// never moved.
		int pos = XGameValue.logic.Pos;
		for (int k = 0; k < 5 && XGameValue.logic.Pos == pos; k++)
			tap(480, 300).frames(8);
		return this;
	}

	/** Taps the choice button with this index once it shows. */
	public Host choose(java.util.List<es7xa.rt.XButton> buttons, int index) {
		// the line before a choice waits for its tap
		if (!until(() -> !buttons.isEmpty(), 30))
			finishLine();
		// buttons is the game's live list, read again at each check. The tap waits until the first
		// button is fully shown (opacity 1), for at most 120 frames.
		until(() -> !buttons.isEmpty() && buttons.get(0).back.opacity >= 1, 120);
		for (es7xa.rt.XButton b : new java.util.ArrayList<es7xa.rt.XButton>(buttons))
			if (b.index == index)
				return tap(b.back.GetRect().centerX(), b.back.GetRect().centerY()).frames(3);
		throw new AssertionError("no choice " + index);
	}

	/** One of OAudio's players: SE, BGM, BGS or Voice. */
	public static android.media.MediaPlayer audio(String name) throws Exception {
		// The players are private static fields; get(null) reads a static.
		java.lang.reflect.Field f = main.rbrs.OAudio.class.getDeclaredField(name);
		f.setAccessible(true);
		return (android.media.MediaPlayer) f.get(null);
	}

	public Object scene() {
		return XVal.scene;
	}

	/** What the game view shows now. */
	public Bitmap screenshot() {
		// Needs the layout done in start.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}
}
