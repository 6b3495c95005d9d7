/*
 * Drives the running player through Host by tapping, pressing keys and stepping frames, then
 * checks the current scene, XGameValue globals and screen pixels. The tap coordinates come from
 * the control and button positions that SamplePack writes into Game.bin. The payment tests start
 * the local game server and preset the pay plugin's answer, and undo both in finally blocks so
 * that later tests run without them. Private fields of CLifeLine and ChongZhi are reached by
 * reflection.
 */
package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.orange.org_player_new_alone83480.normal.R;

import es7xa.rt.XSprite;

import game.data.DEvent;
import game.scene.XSCUI;
import game.scene.XSFile;
import game.scene.XSGame;
import game.scene.newAlone.ChongZhi;
import game.scene.newAlone.DownBox;
import game.scene.newAlone.Make_view;
import game.scene.newAlone.MenuDS;
import game.scene.newAlone.ShareScense;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.zhangyue.MyUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Custom UIs, float buttons, life-line mode, the extras menu and the flowers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtrasTest {
	/**
	 * Builds an event with indent 0 and an argument count equal to the number of arguments, for
	 * running directly with h.run.
	 */
	static DEvent event(int code, String... argv) {
		return new DEvent(code, 0, argv.length, argv);
	}

	@Test
	public void customUisShowTheirControlsRunTheirButtonsAndClose() throws Exception {
		Host h = Host.start().newGame().frames(10);
		h.key(KeyEvent.KEYCODE_MENU).frames(20);
		assertTrue(h.scene() instanceof XSCUI);
		// custom UI 0's 属性 button opens custom UI 1 (event 214 with an index)
		h.tap(480, 215).frames(20);
		assertEquals(1, XGameValue.CUIFromIndex);
		// its load event ran first: the string and the bar's maximum
		assertEquals("小红的状态", XGameValue.system.string.GetString(2));
		assertEquals(100, XGameValue.system.vars.GetVar(11));
		// 110, 212 lies inside the bar at 100, 200; at 0 of 100 it still shows hp_back's grey.
		assertEquals(0xFF505a64, h.screenshot().getPixel(110, 212));
		// the button adds 10 to variable 10 and refreshes (150): the bar fills a tenth
		h.tap(180, 325).frames(10);
		assertEquals(10, XGameValue.system.vars.GetVar(10));
		// With 10 of 100 the filled part covers the bar's first 30 pixels, so x = 110 now shows
		// hp.png's green.
		assertEquals(0xFF3CA050, h.screenshot().getPixel(110, 212));
		// Back closes it (isKeyExit)
		h.key(KeyEvent.KEYCODE_BACK).frames(10);
		assertTrue(h.scene() instanceof XSGame);
	}

	@Test
	public void aMenuIndexOutsideTheCustomUisLeavesTheGameRunning() throws Exception {
		Host h = Host.start().newGame().frames(10);
		// Only two custom UIs are written, so index 9 names none of them, and the menu key opens
		// nothing.
		XGameValue.data.System.MenuIndex = 9;
		h.key(KeyEvent.KEYCODE_MENU).frames(5);
		assertTrue(h.scene() instanceof XSGame);
	}

	@Test
	public void theFloatButtonRunsItsEventsAndHidesWithTheSaveKeepingThat() throws Exception {
		Host h = Host.start().newGame().frames(10);
		// 35, 60 falls inside the purple 80 × 100 oval of float.png placed at 20, 20, as does the
		// tap at 60, 100.
		assertEquals(0xFF8250B4, h.screenshot().getPixel(35, 60));
		h.tap(60, 100).frames(5);
		assertEquals(1, XGameValue.system.vars.GetVar(1));
		h.run(event(112, "0"));
		assertFalse(XGameValue.canvas.xFloatButton.isvisible);
		assertTrue(h.screenshot().getPixel(35, 60) != 0xFF8250B4);
		// Saves while the button is hidden, shows it again, then loads, which proves the hidden
		// state comes back from the save.
		XSFile.Save(1);
		h.run(event(112, "1"));
		XSFile.Load(1, false);
		h.frames(10);
		assertFalse(XGameValue.canvas.xFloatButton.isvisible);
	}

	/** A new game, jumped to the story's life-line mode (219), at its first bubble. */
	static Host lifeLine() throws Exception {
		Host h = Host.start().newGame().frames(5);
		int k = 0;
		// Scans for the first 219 event in the story; without one, the index runs past the array
		// and throws.
		while (XGameValue.logic.Story[k].Code != 219)
			k++;
		XGameValue.logic.JumpToIndex(k);
		return h.frames(5).next("这是生命线模式");
	}

	@Test
	public void lifeLineModeShowsLinesAsScrollingBubblesWithChoicesInline() throws Exception {
		Host h = lifeLine();
		assertNotNull(XGameValue.canvas.cLifeLine);
		assertEquals(2, XGameValue.canvas.message[0].MessageType);
		h.next("消息一条一条地出现").finishLine();
		h.until(() -> XGameValue.canvas.cLifeLine.getCTextChoise() != null, 60);
		// Choice 1 takes the second branch, whose line is 好吧.
		h.choose(XGameValue.canvas.cLifeLine.getCTextChoise().usedLits, 1).next("好吧").finishLine();
		assertTrue(h.until(() -> XGameValue.canvas.cLifeLine == null, 60));
		assertEquals(0, XGameValue.canvas.message[0].MessageType);
	}

	static es7xa.rt.XViewport lifeLineView() throws Exception {
		// The viewport field is private, so setAccessible is needed before reading it.
		java.lang.reflect.Field f = game.canvas.CLifeLine.class.getDeclaredField("viewport");
		f.setAccessible(true);
		return (es7xa.rt.XViewport) f.get(XGameValue.canvas.cLifeLine);
	}

	static int lifeLineBottom() throws Exception {
		// currntY holds the bottom of the last bubble and is read the same way.
		java.lang.reflect.Field f = game.canvas.CLifeLine.class.getDeclaredField("currntY");
		f.setAccessible(true);
		return f.getInt(XGameValue.canvas.cLifeLine);
	}

	/** A save in life-line mode loads with its bubbles in view; a choice past the view's bottom scrolls up. */
	@Test
	public void aLoadedLifeLineStaysInViewAndAChoiceBelowItScrollsUp() throws Exception {
		Host h = lifeLine();
		XSFile.Save(5);
		XSFile.Load(5, false);
		h.frames(5);
		// Right after loading, the view is not scrolled, so the bubbles written so far are in
		// view.
		assertEquals(0, lifeLineView().oy);
		// Four more lines push the bubbles below 360, which matches the last value of the
		// rectangle the story's 219 event passes.
		for (int i = 0; i < 4; i++)
			h.run(StoryTest.text("又一条消息", ""));
		h.next("消息一条一条地出现").finishLine();
		h.until(() -> XGameValue.canvas.cLifeLine.getCTextChoise() != null, 60);
		h.frames(20);
		assertTrue(lifeLineBottom() > 360);
		// The view scrolls by exactly the overflow: a bottom of 480 gives oy = -120.
		assertEquals(360 - lifeLineBottom(), lifeLineView().oy);
	}

	/** The extras menu ("更多" under the menu button) with its six entries. */
	Host extras() throws Exception {
		Host h = Host.start().newGame().frames(10).tap(896, 109).frames(10);
		assertTrue(h.scene() instanceof MenuDS);
		return h;
	}

	@Test
	public void theExtrasMenuOpensAndItsUpdateExitAndMoreEntriesWork() throws Exception {
		Host h = extras();
		// The six entries are 81 pixels apart from y 69: update 69, recharge 150, share 231, more
		// 312, make 393 and exit 474.
		h.tap(707, 69).frames(5);
		assertTrue(h.scene() instanceof XSGame);
		h.tap(896, 109).frames(10).tap(707, 474).frames(5);
		assertTrue(h.scene() instanceof XSGame);
		// more: the companion app is not installed, so DownBox offers it
		h.tap(896, 109).frames(10).tap(707, 312).frames(5);
		assertTrue(h.scene() instanceof DownBox);
		h.tap(640, 330).frames(5);
		assertTrue(h.scene() instanceof XSGame);
	}

	@Test
	public void aShareGoesToTheOutboxWithTextLinkAndImage() throws Exception {
		Host h = extras().tap(707, 231).frames(20);
		assertTrue(h.scene() instanceof ShareScense);
		h.tap(288, 376).frames(10);
		File outbox = new File(h.player.getFilesDir(), "share_outbox");
		String shared = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(shared.contains("platform=ShortMessage"));
		assertTrue(shared.contains("http://www.game-portal.example/game/83480"));
		h.tap(480, 376 - 212).frames(10);
		// Deleting the first share leaves only the next one, so listFiles()[0] reads the new file.
		outbox.listFiles()[0].delete();
		h.tap(240 + 48, 116 + 48).frames(10);
		shared = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(shared.contains("imagePath=" + XGameValue.GamePath + "aa.png0"));
		// Back closes the panel, as its close button does, and asks nothing more
		h.key(KeyEvent.KEYCODE_BACK).frames(5);
		assertTrue(h.scene() instanceof XSGame);
		assertTrue(Host.dialogs().isEmpty());
	}

	@Test
	public void theCommunityPageLoadsOverTheGameAndItsBackButtonReturns() throws Exception {
		Host h = extras().tap(707, 393).frames(10);
		assertTrue(h.scene() instanceof Make_view);
		h.tap(479, 458).frames(5);
		View back = h.player.findViewById(R.id.a_back);
		assertNotNull(h.player.findViewById(R.id.webView));
		back.performClick();
		h.frames(5);
		assertTrue(h.scene() instanceof XSGame);
		assertNull(h.player.findViewById(R.id.webView));
	}

	/** Whether the recharge screen's title or status line shows this text, drawn as the screen draws it. */
	static boolean shows(Object scene, String line, String text) {
		// Renders the expected text through ChongZhi's private static label with the same
		// arguments the screen uses, compares the pixels with sameAs, then disposes the sprite.
		// Reflection failures are rethrown unchecked so the until lambdas can call this method.
		try {
			java.lang.reflect.Field f = ChongZhi.class.getDeclaredField(line);
			java.lang.reflect.Method label = ChongZhi.class.getDeclaredMethod("label", String.class, int.class, int.class,
					int.class);
			f.setAccessible(true);
			label.setAccessible(true);
			XSprite want = (XSprite) label.invoke(null, text, 80, 0, 0);
			boolean same = want.getBitmap().sameAs(((XSprite) f.get(scene)).getBitmap());
			want.dispose();
			return same;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** On the recharge screen (6元 selected): a pay button, then frames until the status line says this. */
	static boolean pay(Host h, int x, String says) {
		assertTrue(h.scene() instanceof ChongZhi);
		// The tests use x 200 and x 470 to pick the two pay buttons on row 290, then allow up to
		// 300 frames for the status line.
		h.tap(x, 290);
		return h.until(() -> shows(h.scene(), "status", says), 300);
	}

	@Test
	public void aWechatPaymentWritesASignedRecordOf60AndTheStoryShowsTheFlowers() throws Exception {
		server.GameServer.start(new File("."));
		IpaynowPlugin.setAnswer("00");
		try {
			Host h = extras().tap(707, 150).frames(10);
			assertTrue(pay(h, 470, "充值成功，获得60朵鲜花"));
			// The record file holds one JSON record, and its fourth element is the flower count.
			JSONArray records = new JSONArray(MyUtils.ReadFile(XGameValue.fileurl));
			assertEquals(1, records.length());
			assertEquals(60, records.getJSONArray(0).getInt(3));
			// The count is cleared and then re-read from the file, which shows it comes from the
			// signed record.
			DRemberValue.Folwers = 0;
			MyUtils.readFlowers();
			assertEquals(60, DRemberValue.Folwers);
			assertTrue(shows(h.scene(), "title", "鲜花充值　当前鲜花：60朵"));
			// A fresh game walks the story to the flowers check, which now takes the 你有鲜花 branch.
			h = Host.start().newGame().next("变量一是");
			h.choose(XGameValue.canvas.TextChoice.usedLits, 0).next("变量一等于五").next("循环了").finishLine();
			h.until(() -> Host.line().contains("时间到了"), 300);
			h.choose(XGameValue.canvas.ButtonChoice.usedLits, 0).next("你有鲜花");
		} finally {
			IpaynowPlugin.setAnswer(null);
			server.GameServer.unproxy();
		}
	}

	@Test
	public void withoutAMerchantKeyAlipayIsNotPaidAndAnUnpaidWechatOrderChangesNothing() throws Exception {
		server.GameServer.start(new File("."));
		try {
			Host h = extras().tap(707, 150).frames(10);
			assertTrue(pay(h, 200, "支付没有完成，鲜花没有变化"));
			h.frames(5);
			assertTrue(pay(h, 470, "正在获取支付信息…"));
			assertTrue(h.until(() -> shows(h.scene(), "status", "支付没有完成，鲜花没有变化"), 300));
			assertTrue(server.GameServer.REQUESTS.contains(server.GameServer.PAY + "nowpay_trade.php"));
			assertEquals(0, DRemberValue.Folwers);
			assertFalse(new File(XGameValue.fileurl).exists());
		} finally {
			server.GameServer.unproxy();
		}
	}

	@Test
	public void withoutTheServerTheScreenSaysThePayConfigFailedAndTheFlowersStay() throws Exception {
		// No server is started here, so fetching the pay settings fails.
		Host h = extras().tap(707, 150).frames(10);
		assertTrue(pay(h, 200, "获取支付信息失败，请检查网络后重试"));
		assertEquals(0, DRemberValue.Folwers);
		assertFalse(new File(XGameValue.fileurl).exists());
		h.tap(830, 70).frames(5);
		assertTrue(h.scene() instanceof XSGame);
	}

	@Test
	public void aFlowersRecordThatFailsItsSignatureEmptiesTheFile() throws Exception {
		Host h = Host.start();
		java.util.ArrayList<Byte> b = new java.util.ArrayList<Byte>();
		// The record's signature field does not match its contents; the second start reads the
		// record, rejects it, leaves the flowers at 0 and empties the file.
		OWRFile.writeString("[[\"0123456789ABCDEF0123456789ABCDEF\",\"\",\"rainbow_buy_flower\",500]]", b);
		OWRFile.writeFile(XGameValue.fileurl, b);
		h = Host.start();
		h.frames(3);
		assertEquals(0, DRemberValue.Folwers);
		assertEquals("", main.zhangyue.MyUtils.ReadFile(XGameValue.fileurl));
	}
}
