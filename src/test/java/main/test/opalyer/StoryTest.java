package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import es7xa.rt.XVal;

import game.canvas.CMain;
import game.canvas.CMessage;
import game.scene.XSGame;
import game.scene.XSTitle;

import main.rbrs.XGameValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Playing the sample game's story from the title's New Game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {
	private static CMain canvas() {
		return XGameValue.canvas;
	}

	@Test
	public void newGameShowsLinesWithNameAndFaceInTheBoxAndKeepsThemInTheBacklog() throws Exception {
		Host h = Host.start().newGame();
		assertTrue(h.scene() instanceof XSGame);
		assertEquals("序章", XGameValue.logic.StoryName);
		h.frames(30);
		// m keeps this message object; the later visibility checks read the same one.
		CMessage m = canvas().message[0];
		assertTrue(Host.line().contains("欢迎来到示例游戏"));
		assertTrue("box", m.TalkWin.visible);
		assertTrue("name", m.NameWin.visible);
		assertTrue("face", m.Face.visible);
		h.next("我会说话");
		// the backlog has the speaker, then the line
		assertEquals("小红", XGameValue.system.replay.replay.get(0));
		assertTrue(XGameValue.system.replay.replay.get(1).contains("欢迎来到示例游戏"));
		// 109 hides the boxes once the line is done
		h.frames(30).tap(480, 300);
		assertTrue(h.until(() -> !m.TalkWin.visible, 10));
		// a long press runs the next lines without taps
		h.choose(canvas().TextChoice.usedLits, 0).next("你去了街上");
		h.hold(480, 300, 60);
		assertTrue(XGameValue.system.replay.replay.toString().contains("变量一等于五"));
		// After the hold the text has gone past 你去了街上 without any tap.
		assertFalse(Host.line().contains("你去了街上"));
	}

	@Test
	public void choicesRunTheChosenBranchAndATimedChoiceTakesItsLastBranch() throws Exception {
		Host h = Host.start().newGame().next("变量一是");
		h.choose(canvas().TextChoice.usedLits, 0).next("你去了街上");
		h.next("循环了").finishLine();
		// the timed choice (1010) runs out of time: its last branch runs
		h.until(() -> Host.line().contains("时间到了"), 300);
		assertTrue(Host.line().contains("时间到了，你愣住了"));
		// image-button choice (204)
		h.choose(canvas().ButtonChoice.usedLits, 1).next("你向右走");
	}

	@Test
	public void flowAndVariablesDriveTheStory() throws Exception {
		Host h = Host.start().newGame().next("变量一是");
		assertEquals(5, XGameValue.system.vars.GetVar(1));
		assertEquals("小明", XGameValue.system.string.GetString(1));
		assertEquals(1, XGameValue.system.varsEx.GetVar(1));
		h.choose(canvas().TextChoice.usedLits, 1).next("你留在了家里");
		// if var1 == 5; a loop that breaks when var2 reaches 3
		h.next("变量一等于五").next("循环了").finishLine();
		h.until(() -> Host.line().contains("时间到了"), 300);
		h.choose(canvas().ButtonChoice.usedLits, 0).next("你向左走");
		// advanced if (both hold), flowers (none)
		h.next("两个条件都满足").next("你还没有鲜花");
		// the @i~ comment set var3, the sub-story ran, then the story went on
		h.next("这是插曲").next("回到序章。变量三是");
		assertEquals(7, XGameValue.system.vars.GetVar(3));
		// the global variable is in varsEx.oge, and the next start reads it back
		assertTrue(new java.io.File(XGameValue.GamePath + "varsEx.oge").exists());
		Host.start();
		// The new start reads varsEx.oge again, so the value 1 must survive the restart.
		assertEquals(1, XGameValue.system.varsEx.GetVar(1));
	}

	static game.data.DEvent text(String text, String advance) {
		// The advance string is the last of the event's arguments; the others stay fixed for every
		// line.
		return ExtrasTest.event(100, "", "", text, "", "0", "2", "", "1", "", "", "", "", "", "", "", "", advance);
	}

	@Test
	public void aPauseMarkHoldsTheLineUntilATap() throws Exception {
		Host h = Host.start().newGame().frames(30);
		// The Java string "\\=" puts a backslash and an equals sign into the text, which is the
		// pause mark.
		h.run(text("前面\\=后面", "")).frames(60);
		// Reads the private field pause; renaming it in CMessage breaks this test.
		java.lang.reflect.Field pause = CMessage.class.getDeclaredField("pause");
		pause.setAccessible(true);
		assertTrue(pause.getBoolean(canvas().message[0]));
		h.tap(480, 300).frames(5);
		assertFalse(pause.getBoolean(canvas().message[0]));
	}

	/** The speaker's portrait in slot 3 is enlarged in place, line after line. */
	@Test
	public void theSpeakersPortraitStaysWhereItIsWhileTalking() throws Exception {
		Host h = Host.start().newGame().frames(30);
		h.run(ExtrasTest.event(400, "3", "Background/street.png", "0", "200", "100", "100", "100", "255", "0"));
		// Both lines use the same advance string, so only the text differs between them.
		h.run(text("第一句", "0,|0,0,0|1,3,0|0,0,0")).frames(30);
		int x = canvas().GamePictrue[3].x;
		h.run(text("第二句", "0,|0,0,0|1,3,0|0,0,0")).frames(30);
		assertEquals(x, canvas().GamePictrue[3].x);
	}

	/** Modulo by zero, a decimal constant and a random range without its upper bound. */
	@Test
	public void variableOperationsTakeZeroDivisorsDecimalsAndOpenRanges() throws Exception {
		Host h = Host.start().newGame().frames(5);
		// Expected below: var 10 stays 0 after the modulo by zero, var 11 is random from 5 to 9,
		// 2.5 is stored as 2, and the open ranges give Integer.MAX_VALUE.
		h.run(ExtrasTest.event(213, "10", "0", "0", "7"), ExtrasTest.event(213, "10", "5", "0", "0"),
				ExtrasTest.event(213, "11", "0", "2", "5"), ExtrasTest.event(207, "12", "0", "0", "2.5"),
				ExtrasTest.event(207, "13", "0", "0", "9"), ExtrasTest.event(216, "13", "5", "0", "0", "", "0", "-1"),
				ExtrasTest.event(216, "14", "0", "0", "7", "", "0", "4", "0", "0"));
		assertEquals(0, XGameValue.system.varsEx.GetVar(10));
		int r = XGameValue.system.varsEx.GetVar(11);
		assertTrue(r >= 5 && r <= 9);
		assertEquals(2, XGameValue.system.vars.GetVar(12));
		assertEquals(Integer.MAX_VALUE, XGameValue.system.vars.GetVar(13));
		assertEquals(Integer.MAX_VALUE, XGameValue.system.vars.GetVar(14));
	}

	/** An option's touch-rectangle condition, on the timed and the picture choice menus. */
	@Test
	public void aTouchRectangleConditionReadsItsFourNumbers() throws Exception {
		Host.start().newGame().frames(5);
		// Touch positions are screen pixels, so the game coordinates 25,30 are scaled by SZoom.
		es7xa.rt.XInput.TouchX = (int) (25 * XVal.SZoom);
		es7xa.rt.XInput.TouchY = (int) (30 * XVal.SZoom);
		es7xa.rt.XInput.OnTouchMove = true;
		game.interpreter.IEventMaker m = new game.interpreter.IEventMaker();
		assertTrue(m.new ITextDifEX().ChoiceIf("MO,0,10,20,30,40,0,0"));
		assertTrue(m.new ITextDifEX2().ChoiceIf("MO,0,10,20,30,40,0,0"));
		// XInput is static; leaving OnTouchMove set would leak a touch into later tests.
		es7xa.rt.XInput.OnTouchMove = false;
	}

	@Test
	public void picturesEffectsAndTheMovingPictureShow() throws Exception {
		Host h = Host.start().newGame().next("变量一是");
		assertTrue(canvas().GamePictrue[0].visible);
		assertEquals(960, canvas().GamePictrue[0].width);
		h.choose(canvas().TextChoice.usedLits, 0).next("你去了街上").next("变量一等于五");
		assertTrue(canvas().GamePictrue[1].visible);
		h.next("循环了").finishLine().until(() -> Host.line().contains("时间到了"), 300);
		h.choose(canvas().ButtonChoice.usedLits, 0).next("你还没有鲜花");
		h.next("我在眨眼睛").frames(40);
		// 402 moved and zoomed picture 0, 401 removed picture 1, 301 started rain
		assertEquals(100, canvas().GamePictrue[0].x);
		assertEquals(1.2f, canvas().GamePictrue[0].zoomX, 0.01f);
		assertFalse(canvas().GamePictrue[1].visible);
		java.lang.reflect.Field type = game.canvas.CWeather.class.getDeclaredField("type");
		type.setAccessible(true);
		// Reads the private field type of CWeather; a rename breaks this test.
		assertEquals(2, type.getInt(canvas().weather));
		// 406: the animation from the .oaf shows in slot 2 and changes frame by itself
		assertTrue(XGameValue.oafs.containsKey("Graphics/Other/anim.oaf"));
		// The same pixel is sampled before and after 12 frames; the animation must have changed
		// it.
		int before = canvas().movePic.getMovePicSprite(2).getBitmap().getPixel(100, 30);
		h.frames(12);
		assertNotEquals(before, canvas().movePic.getMovePicSprite(2).getBitmap().getPixel(100, 30));
	}
}
