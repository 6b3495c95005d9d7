package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import game.scene.XSTitle;

import main.rbrs.XGameValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void launcherCopiesThePackLoadsItAndShowsTheTitle() throws Exception {
		Host h = Host.start();
		// DataVersion is already set by the start, before any frame runs.
		assertEquals(104, XGameValue.DataVersion);
		h.frames(1);
		// XOStart made the interpreter and the canvas, then handed over to the title
		assertNotNull(XGameValue.logic);
		assertNotNull(XGameValue.canvas);
		assertTrue(h.scene() instanceof XSTitle);
		Bitmap shot = h.frames(70).screenshot();
		// six buttons from the pack, one under the other, on the title background
		for (int k = 0; k < 6; k++)
			assertEquals("button " + k, 0xFF3C6EC8, shot.getPixel(386, 176 + k * 60));
		assertEquals(0xFF1E2332, shot.getPixel(100, 500));
		assertTrue(Color.alpha(shot.getPixel(480, 195)) > 0);
	}
}
