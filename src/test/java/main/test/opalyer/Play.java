package main.test.opalyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the program from its launcher under Robolectric and applies the steps of the
 * file named by -Dsteps ("tap X Y" in game pixels, "key BACK" or "key MENU", "wait N" frames,
 * "dialog TEXT" presses that button of the dialog that shows, "restart" kills and starts the
 * program again). After each step it creates the services that the program started, does the
 * downloads it asked for, prints the scene, the dialog that shows, the new notifications and the
 * activities started outside the program, and saves the game view to target/play/NN.png. When the
 * program exits, the run lets the services that it started finish, prints what they posted and ends.
 * The stand-in server answers the game's web requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.LegacyRequest.class)
public class Play {
	/** The notifications printed so far, by id. */
	final Map<Integer, String> posted = new HashMap<Integer, String>();

	@Test
	public void play() throws Exception {
		File out = new File("target/play");
		out.mkdirs();
		// Pictures of an earlier run are removed so the NN.png files match this run only.
		for (File old : out.listFiles())
			old.delete();
		// The server is up before Host.start, since the launcher runs at once.
		server.GameServer.start(new File("."));
		Host h = Host.start().services();
		int n = 0;
		shot(h, out, n++, "start");
		// title.txt is used when -Dsteps is not given.
		for (String line : Files.readAllLines(new File(System.getProperty("steps", "src/test/play/title.txt")).toPath(),
				StandardCharsets.UTF_8)) {
			// Only a dialog step reads the whole line, after its six letters, so its text may hold
			// spaces.
			String[] p = line.trim().split("\\s+");
			// Blank lines and # lines take no picture number.
			if (p[0].length() == 0 || p[0].startsWith("#"))
				continue;
			try {
				// A wait step never stops early: N frames, each with 10 ms of real time.
				if (p[0].equals("tap"))
					h.tap(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
				else if (p[0].equals("key"))
					h.key(p[1].equals("BACK") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
				else if (p[0].equals("wait")) // frames, with real time for the program's own threads
					h.until(() -> false, Integer.parseInt(p[1]));
				else if (p[0].equals("dialog"))
					h.dialog(line.trim().substring(6).trim());
				else if (p[0].equals("restart"))
					h = h.restart();
				// Services and downloads run after every step, restart included.
				h.services();
				for (String d : Host.downloads())
					System.out.println("PLAY download " + d);
			} catch (Host.Exit e) {
				System.out.println("PLAY " + String.format("%02d", n) + " [" + line.trim() + "] the program exited (System.exit)");
				// Threads alive at the exit are recorded. Settle then waits up to 10 s for the
				// ones the services start, and dialogs are no longer printed.
				Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
				h.services();
				Host.settle(before, 10000);
				outside(false);
				// The exit step gets no picture; the run ends here.
				return;
			}
			shot(h, out, n++, line.trim());
			outside(true);
		}
	}

	/**
	 * What shows outside the game view: the notifications posted since the last step and, while the
	 * program runs, its dialogs and the activities of other apps that it started.
	 */
	void outside(boolean running) {
		for (AlertDialog d : running ? Host.dialogs() : java.util.Collections.<AlertDialog>emptyList()) {
			StringBuilder b = new StringBuilder("PLAY dialog: " + shadowOf(d).getTitle() + " | " + shadowOf(d).getMessage() + " |");
			for (android.widget.Button button : Host.buttons(d))
				b.append(" [").append(button.getText()).append("]");
			System.out.println(b);
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification s : nm.getActiveNotifications()) {
			Notification o = s.getNotification();
			String text = o.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ o.extras.getCharSequence(Notification.EXTRA_TEXT) + " (" + o.tickerText + ")";
			// Prints a notification when it is new or its text changed. posted keeps the last text
			// by id.
			if (!text.equals(posted.put(s.getId(), text)))
				System.out.println("PLAY notification " + s.getId() + ": " + text);
		}
		// Only intents with no component or for another package are printed, not the app's own
		// activities.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				System.out.println("PLAY activity started: " + i.getAction() + " " + i.getData() + " " + i.getType());
	}

	static void shot(Host h, File dir, int n, String step) throws Exception {
		Object scene = h.scene();
		// n has at least two digits: 7 gives 07.png, 100 gives 100.png.
		File f = new File(dir, String.format("%02d.png", n));
		FileOutputStream o = new FileOutputStream(f);
		h.screenshot().compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		System.out.println("PLAY " + String.format("%02d", n) + " [" + step + "] scene="
				+ (scene == null ? "none" : scene.getClass().getSimpleName()) + " update=" + main.box.data.DRemberValue.laString
				+ " -> " + f);
	}
}
