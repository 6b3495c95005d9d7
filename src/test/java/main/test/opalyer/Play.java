package main.test.opalyer;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the program from its launcher under Robolectric and applies the steps of the
 * file named by -Dsteps ("tap X Y" in game pixels, "key BACK" or "key MENU", "wait N" frames).
 * After each step it creates the services that the program started, prints the scene and saves the
 * game view to target/play/NN.png. The stand-in server answers the game's web requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		File out = new File("target/play");
		out.mkdirs();
		for (File old : out.listFiles())
			old.delete();
		server.GameServer.start(new File("."));
		Host h = Host.start().services();
		int n = 0;
		shot(h, out, n++, "start");
		for (String line : Files.readAllLines(new File(System.getProperty("steps", "src/test/play/title.txt")).toPath(),
				StandardCharsets.UTF_8)) {
			String[] p = line.trim().split("\\s+");
			if (p[0].length() == 0 || p[0].startsWith("#"))
				continue;
			if (p[0].equals("tap"))
				h.tap(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			else if (p[0].equals("key"))
				h.key(p[1].equals("BACK") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
			else if (p[0].equals("wait")) // frames, with real time for the program's own threads
				h.until(() -> false, Integer.parseInt(p[1]));
			h.services();
			shot(h, out, n++, line.trim());
		}
	}

	static void shot(Host h, File dir, int n, String step) throws Exception {
		Object scene = h.scene();
		File f = new File(dir, String.format("%02d.png", n));
		FileOutputStream o = new FileOutputStream(f);
		h.screenshot().compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		System.out.println("PLAY " + String.format("%02d", n) + " [" + step + "] scene="
				+ (scene == null ? "none" : scene.getClass().getSimpleName()) + " update=" + main.box.data.DRemberValue.laString
				+ " -> " + f);
	}
}
