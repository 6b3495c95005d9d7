package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import es7xa.rt.XVal;

import game.scene.XSCUI;
import game.scene.XSGame;
import game.scene.XSTitle;

import java.io.File;

import main.rbrs.XGameValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Audio, auto and skip, the story's end, quitting, and resuming after an abnormal exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	/**
	 * The channel players come from Host.audio by name; five frames after New Game both loops must
	 * already be running.
	 */
	@Test
	public void musicAmbienceEffectsAndVoicePlayFromThePack() throws Exception {
		Host h = Host.start().newGame().frames(5);
		ShadowMediaPlayer bgm = shadowOf(Host.audio("BGM")), bgs = shadowOf(Host.audio("BGS"));
		assertEquals(ShadowMediaPlayer.State.STARTED, bgm.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, bgs.getState());
		assertTrue(Host.audio("BGM").isLooping());
		// BGM at 80% of the master 100, BGS at 60%; both kept for the saves
		assertEquals(0.8f, bgm.getLeftVolume(), 0.01f);
		assertEquals(0.6f, bgs.getLeftVolume(), 0.01f);
		assertEquals("Audio/BGM/daily.wav", XGameValue.system.BgmP);
		assertEquals("Audio/BGS/rain.wav", XGameValue.system.BgsP);
		// starting the same ambience again keeps its volume
		main.rbrs.OAudio.StartBGS(XGameValue.system.BgsP, 60);
		assertEquals(60, XGameValue.system.BgsV);
		h.next("我会说话");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Host.audio("SE")).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(Host.audio("Voice")).getState());
		// an effect that has ended does not play again when the game comes back
		shadowOf(Host.audio("SE")).invokeCompletionListener();
		h.playerController.pause().resume();
		assertFalse(Host.audio("SE").isPlaying());
		// a fade starts from the music's volume and goes down
		main.rbrs.OAudio.BgmFade(1);
		h.frames(3);
		// Strictly below the 0.8 set at the start; three frames are enough for the drop to show.
		assertTrue(bgm.getLeftVolume() < 0.8f);
	}

	/** Through the whole first story: auto, skip, silent save and load, the end, the title. */
	@Test
	public void autoAndSkipRunByThemselvesAndTheStoryEndsOnTheTitle() throws Exception {
		Host h = Host.start().newGame().next("变量一是");
		h.choose(XGameValue.canvas.TextChoice.usedLits, 0).next("循环了").finishLine();
		h.until(() -> Host.line().contains("时间到了"), 300);
		h.choose(XGameValue.canvas.ButtonChoice.usedLits, 0).next("我在眨眼睛").finishLine();
		// auto mode advances 自动播放中 by itself, skip runs 快进中 through
		assertTrue(h.until(() -> Host.line().contains("已经自动存档"), 300));
		// By the autosave line the story has switched auto mode off again.
		assertFalse(XGameValue.system.autoRun);
		// 218 saved slot 1, then loads it once, deleting it
		assertTrue(new File(XGameValue.GamePath + "save0.oge").exists());
		h.next("回到序章");
		assertFalse(new File(XGameValue.GamePath + "save0.oge").exists());
		// 214 opened custom UI 1; its back button returns to the game
		h.finishLine().until(() -> h.scene() instanceof XSCUI, 60);
		// The 20 frames let the custom UI finish appearing before the tap lands on its back
		// button.
		h.frames(20).tap(780, 445).next("这是生命线模式").next("消息一条一条地出现").finishLine();
		h.until(() -> XGameValue.canvas.cLifeLine.getCTextChoise() != null, 60);
		h.choose(XGameValue.canvas.cLifeLine.getCTextChoise().usedLits, 0).next("谢谢回复");
		h.next("浮动按钮隐藏了").next("故事结束了").finishLine();
		// 505 faded the music out; 208 ended the story and went back to the title
		assertTrue(h.until(() -> h.scene() instanceof XSTitle, 120));
		// An empty BgmP shows the fade stopped the music, not just lowered it.
		assertEquals("", XGameValue.system.BgmP);
	}

	@Test
	public void backInTheGameAsksAndQuitEndsTheProgram() throws Exception {
		Host h = Host.start().newGame().frames(10);
		h.key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button does not quit at once; the quit happens on the next frame, which
		// throws Host.Exit.
		assertThrows(Host.Exit.class, () -> h.frames(1));
		assertNull(XVal.scene);
		assertNull(XGameValue.data);
		assertFalse(Host.audio("BGM").isPlaying());
	}

	@Test
	public void anAbnormalExitResumesAtTheSameLine() throws Exception {
		Host h = Host.start().newGame().next("我会说话");
		File home = new File(XGameValue.GamePath + "homeSave.oge");
		h.playerController.pause();
		// The home save is written after the pause, so the test waits for the file instead of
		// checking at once.
		assertTrue(h.until(home::exists, 100));
		// the process dies while paused; the next start offers to continue
		h = Host.start();
		h.frames(2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		h.frames(5);
		assertTrue(h.scene() instanceof XSGame);
		assertTrue(Host.line().contains("我会说话"));
		// Resuming removes the home save, so a later start does not ask again.
		assertFalse(home.exists());
	}
}
