/*
 * Drives the built-in menu through Host under Robolectric with native graphics. Each test starts
 * the launcher afresh and reaches the title or the game. It then opens the menu through the custom
 * UI and taps entries at fixed game-pixel points. It checks the scene's class, XGameValue state,
 * saved files or screenshot pixels.
 */
package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import game.data.DEvent;
import game.order.XSShop;
import game.scene.XSBGM;
import game.scene.XSCG;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.XSMenu;
import game.scene.XSReplay;
import game.scene.XSSystem;
import game.scene.XSTVAutoPlaySpeed;
import game.scene.XSTitle;

import java.io.File;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The built-in menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	/** Pixel colour within a JPEG's or a blend's tolerance. */
	static void near(int expected, int actual) {
		// Checks blue, green and red (shifts 0, 8, 16) but not alpha; each must differ by less
		// than 24. For example 0x32 against 0x40 differs by 14 and passes.
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(String.format("%08x vs %08x", expected, actual),
					Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 24);
	}

	/**
	 * Fills the second DEvent argument with 0 and the third with the argument count, so event(308,
	 * "0") makes a one-argument event.
	 */
	static DEvent event(int code, String... argv) {
		return new DEvent(code, 0, argv.length, argv);
	}

	@Test
	public void theMenuOpensFromTheGameAndEachEntryDoesItsJob() throws Exception {
		Host h = Host.start().newGame().frames(10).menu();
		assertTrue(h.scene() instanceof XSMenu);
		// backlog, then back to the custom UI that the menu was opened from, and its back button
		h.tap(240, 125).frames(10);
		assertTrue(h.scene() instanceof XSReplay);
		// BACK from the backlog lands in the custom UI the menu came from, not in the game.
		h.key(KeyEvent.KEYCODE_BACK).frames(20);
		assertTrue(h.scene() instanceof XSCUI);
		h.tap(480, 355).frames(5);
		assertTrue(h.scene() instanceof XSGame);
		// auto on, back in the game
		h.menu().tap(240, 305).frames(5);
		assertTrue(XGameValue.system.autoRun);
		assertTrue(h.scene() instanceof XSGame);
		// the settings, then back to the game
		h.menu().tap(700, 215).frames(5);
		assertTrue(h.scene() instanceof XSSystem);
		// The tap at 890,42 leaves the settings for the custom UI, and 20 frames pass before its
		// back button is tapped.
		h.tap(890, 42).frames(20).tap(480, 355).frames(5);
		assertTrue(h.scene() instanceof XSGame);
		// back to the game, then to the title
		h.menu().tap(240, 395).frames(5);
		assertTrue(h.scene() instanceof XSGame);
		h.menu().tap(470, 305).frames(5);
		assertTrue(h.scene() instanceof XSTitle);
	}

	@Test
	public void aSavedSlotShowsItsPictureAndLoadsTheSameLine() throws Exception {
		Host h = Host.start().newGame().next("我会说话");
		h.menu().tap(240, 215).frames(10);
		assertTrue(h.scene() instanceof XSFile);
		// Tapping the first slot saves into it, which creates the three slot-0 files checked
		// below.
		h.tap(255, 155).frames(20);
		for (String f : new String[] { "save0.oge", "save0.ogem", "save_pic0.jpg0" })
			assertTrue(f, new File(XGameValue.GamePath + f).exists());
		assertTrue(h.scene() instanceof XSGame);
		// Reaching the next line sets variable 1 to 5 after the save, so the load below must bring
		// it back to 0.
		h.next("变量一是");
		assertEquals(5, XGameValue.system.vars.GetVar(1));
		h.menu().tap(470, 215).frames(15);
		// the slot shows the saved screen (the room) beside its date and story name
		near(0xFF8C5A32, h.screenshot().getPixel(100, 180));
		// an empty slot loads nothing
		h.tap(695, 155).frames(10);
		assertTrue(h.scene() instanceof XSFile);
		// Loading slot 0 must restore the saved line, variable, BGM path and visible picture.
		h.tap(255, 155).frames(20);
		assertTrue(h.scene() instanceof XSGame);
		assertTrue(Host.line().contains("我会说话"));
		assertEquals(0, XGameValue.system.vars.GetVar(1));
		assertEquals("Audio/BGM/daily.wav", XGameValue.system.BgmP);
		assertTrue(XGameValue.canvas.GamePictrue[0].visible);
	}

	@Test
	public void settingsChangeAutoAndVolumesAndGoBackToTheTitle() throws Exception {
		// After 70 frames on the title, the tap at 480,435 opens the settings without starting a
		// game.
		Host h = Host.start().frames(70).tap(480, 435).frames(10);
		assertTrue(h.scene() instanceof XSSystem);
		h.tap(470, 322).frames(3);
		assertTrue(XGameValue.system.autoRun);
		h.tap(630, 322).frames(3);
		assertFalse(XGameValue.system.autoRun);
		// drag the BGM bar to its middle: the next music plays at half
		h.drag(690, 130, 550, 130, 10);
		// A tolerance of 3 allows for where the drag lands on the bar.
		assertEquals(50, XGameValue.system.BgmV, 3);
		h.tap(120, 492).frames(10);
		assertTrue(h.scene() instanceof XSTitle);
		h.frames(70).tap(480, 195).frames(10);
		// The expected volume scales BgmV by 0.8; with BgmV at 50 it is 0.4, give or take 0.02.
		assertEquals(0.8f * XGameValue.system.BgmV / 100, shadowOf(Host.audio("BGM")).getLeftVolume(), 0.02f);
	}

	@Test
	public void withTheAutoChecksHiddenTheSettingsStillOpen() throws Exception {
		Host h = Host.start().frames(70);
		// Set after the title shows but before the tap, so the settings screen is built with the
		// flag off.
		XGameValue.data.System.Setting.ShowAuto = false;
		h.tap(480, 435).frames(10);
		assertTrue(h.scene() instanceof XSSystem);
	}

	@Test
	public void anUnlockedCgShowsItsPictureAndOpensFullSize() throws Exception {
		// The event runs through Host.run before the menu opens; the save file checked next must
		// exist afterwards.
		Host h = Host.start().newGame().frames(5).run(event(308, "0"));
		assertTrue(new File(XGameValue.GamePath + "huge.oge").exists());
		h.menu().tap(470, 125).frames(15);
		assertTrue(h.scene() instanceof XSCG);
		Bitmap shot = h.screenshot();
		near(0xFFC83C3C, shot.getPixel(140, 140));
		near(0xFF505a64, shot.getPixel(430, 140));
		// Tapping the thumbnail shows it full size, and a second tap returns to the grid.
		h.tap(140, 140).frames(5);
		near(0xFFC83C3C, h.screenshot().getPixel(480, 400));
		h.tap(480, 400).frames(5);
		near(0xFF505a64, h.screenshot().getPixel(430, 140));
	}

	@Test
	public void anUnlockedTrackPlaysAndALockedOneDoesNot() throws Exception {
		Host h = Host.start().newGame().frames(5).run(event(307, "1"));
		h.menu().tap(700, 125).frames(15);
		assertTrue(h.scene() instanceof XSBGM);
		// Stopping the BGM first means isPlaying only turns true if the locked entry's tap starts
		// it.
		Host.audio("BGM").stop();
		h.tap(240, 105).frames(5);
		assertFalse(Host.audio("BGM").isPlaying());
		h.tap(680, 105).frames(5);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Host.audio("BGM")).getState());
	}

	@Test
	public void theBacklogShowsTheLinesOrItsEmptyText() throws Exception {
		Host h = Host.start().newGame().next("我会说话");
		h.menu().tap(240, 125).frames(15);
		assertTrue(h.scene() instanceof XSReplay);
		Bitmap lines = h.screenshot();
		h.key(KeyEvent.KEYCODE_BACK).frames(10);
		// Emptying the replay list makes the reopened backlog show its empty text instead of the
		// lines.
		XGameValue.system.replay.replay.clear();
		h.menu().tap(240, 125).frames(15);
		assertFalse(lines.sameAs(h.screenshot()));
	}

	@Test
	public void onTvTheAutoSpeedScreenChangesTheWaitByKeys() throws Exception {
		// DRemberValue.isTV is static, so the finally block puts null back for later tests.
		DRemberValue.isTV = "0";
		try {
			Host h = Host.start().newGame().frames(5).menu();
			h.tap(470, 395).frames(10);
			assertTrue(h.scene() instanceof XSTVAutoPlaySpeed);
			int wait = XGameValue.AutoWaitCount;
			h.viewKey(KeyEvent.KEYCODE_DPAD_LEFT);
			assertNotEquals(wait, XGameValue.AutoWaitCount);
			// with the last touch at the bar's right end, a step up stays at 100
			java.lang.reflect.Field f = XSTVAutoPlaySpeed.class.getDeclaredField("scrollbar");
			f.setAccessible(true);
			int w = ((es7xa.rt.XScrollbar) f.get(h.scene())).width();
			// With the bar centred in 960 game pixels, this point is one pixel left of its right
			// end; w = 600 gives 779.
			h.tap((960 + w) / 2 - 1, 361);
			h.viewKey(KeyEvent.KEYCODE_DPAD_LEFT).viewKey(KeyEvent.KEYCODE_DPAD_RIGHT);
			h.tap((960 + w) / 2 - 1, 361).viewKey(KeyEvent.KEYCODE_DPAD_LEFT);
			assertTrue(XGameValue.AutoWaitCount <= 100);
			// Key 3 leaves the auto-speed screen for the game.
			h.viewKey(KeyEvent.KEYCODE_3).frames(3);
			assertTrue(h.scene() instanceof XSGame);
		} finally {
			DRemberValue.isTV = null;
		}
	}

	@Test
	public void theShopShowsACardPerGoodAndClosesBackToTheGame() throws Exception {
		Host h = Host.start().newGame().frames(5).menu();
		assertEquals(2, DRemberValue.goods_old.size());
		h.tap(700, 395).frames(15);
		assertTrue(h.scene() instanceof XSShop);
		Bitmap shot = h.screenshot();
		// A non-black pixel at the top centre shows that the shop drew its screen.
		assertNotEquals(Color.BLACK, shot.getPixel(480, 30));
		h.key(KeyEvent.KEYCODE_BACK).frames(10);
		assertTrue(h.scene() instanceof XSGame);
	}
}
