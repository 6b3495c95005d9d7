/*
 * Tests for the jobs that reach the game's servers: update checks, the update prompt, APK
 * downloads, usage pings and incremental resource updates, each driven through the Host harness
 * while GameServer answers requests. Before each test the server is started and its REQUESTS log
 * is emptied, so assertions on that log see only the current test's traffic. Tests usually poll
 * with Host.until, which returns whether the condition turned true within the given number of
 * steps. Static fields of DRemberValue carry results between launches within one test, and some
 * tests reset them by hand.
 */
package main.test.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import game.data.DEvent;
import game.update.CheckUpService;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import main.box.DownGame.DownPool;
import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.GameServer;

/** The jobs that talk to the game's servers, answered by the loopback stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.LegacyRequest.class)
public class ServerTest {
	@Before
	public void serve() throws Exception {
		GameServer.start(new File("."));
		// Cleared after start, so requests made while the server was starting do not count toward
		// the contains checks below.
		GameServer.REQUESTS.clear();
	}

	@After
	public void unserve() {
		GameServer.unproxy();
	}

	/**
	 * Shadowed, this manager returns posted notifications by id: 123 for the update notice, 83480
	 * for the update task's progress.
	 */
	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void atTheExitTheUpdateNoticeIsPostedForANewerVersion() throws Exception {
		Host h = Host.start().frames(5);
		// ExitGame on the test package's OrgPlayerActivity is expected to throw Host.Exit rather
		// than end the test JVM; the notice is only awaited after services() has run.
		assertThrows(Host.Exit.class, () -> main.test.opalyer.OrgPlayerActivity.ExitGame());
		h.services();
		assertTrue(h.until(() -> shadowOf(notifications()).getNotification(123) != null, 200));
		Notification n = shadowOf(notifications()).getNotification(123);
		assertTrue(String.valueOf(n.tickerText).startsWith("有更新了:第二章("));
	}

	/**
	 * Version 4 with status 4 is passed directly to the service. The first wait makes sure the
	 * server was asked for get_serial_info, and the second is expected to run out, giving a notice
	 * time to appear before asserting that none did.
	 */
	@Test
	public void theSameVersionPostsNoNotice() throws Exception {
		Host h = Host.start().frames(5);
		Intent i = new Intent(h.player, CheckUpService.class).putExtra("type", 1).putExtra("ver", 4)
				.putExtra("gameStutas", 4).putExtra("upAction", DRemberValue.upServerAction);
		Robolectric.buildService(CheckUpService.class, i).create().startCommand(0, 1);
		h.until(() -> GameServer.REQUESTS.toString().contains("get_serial_info"), 200);
		h.until(() -> shadowOf(notifications()).getNotification(123) != null, 50);
		assertNull(shadowOf(notifications()).getNotification(123));
	}

	/** The threads that poll for updates, of every CheckUpService in this process. */
	static long checkers() {
		// Counts every thread in the JVM, not just this test's, whose stack mentions
		// CheckUpService$runCheck, so callers compare against a baseline taken first.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> java.util.Arrays.toString(t.getStackTrace()).contains("CheckUpService$runCheck")).count();
	}

	@Test
	public void theUpdateCheckRunsOnePollerThatEndsWithItsServiceAndARestartWithoutIntentWorks() throws Exception {
		Host h = Host.start().frames(5);
		long before = checkers();
		org.robolectric.android.controller.ServiceController<CheckUpService> c = Robolectric
				.buildService(CheckUpService.class, new Intent(h.player, CheckUpService.class).putExtra("type", 1)).create();
		// Three starts, two with an intent and one with null, must together leave exactly one
		// extra poller.
		c.startCommand(0, 1).startCommand(0, 2);
		// the system restarts a sticky service with no intent
		c.get().onStartCommand(null, 0, 3);
		assertTrue(h.until(() -> checkers() > before, 100));
		// A condition that is never true turns until into a fixed wait of 10 steps, so a second
		// poller would have time to appear before the exact count is checked.
		h.until(() -> false, 10);
		assertEquals(before + 1, checkers());
		// Destroying the service must let the poller finish, bringing the count back to the
		// baseline.
		c.destroy();
		assertTrue(h.until(() -> checkers() == before, 100));
	}

	@Test
	public void fromTheSecondLaunchOnWifiTheUpdateInfoIsFetched() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi must be the active network before either launch, because the fetch is expected on
		// this connection type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Host.start().frames(5);
		// Clearing the list between launches shows that the three entries checked below come from
		// the second launch.
		DRemberValue.listInfo = null;
		Host h = Host.start();
		assertTrue(h.until(() -> DRemberValue.isWIFIAutoUp, 300));
		assertEquals(3, DRemberValue.listInfo.size());
		assertEquals(1, DRemberValue.needUp);
		assertTrue(DRemberValue.listInfo.get(0).advert.length > 100);
	}

	@Test
	public void aNewerClientAsksToUpdateAndCancelOfAForcedUpdateQuits() throws Exception {
		Host h = Host.start();
		assertTrue(h.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 300));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(ask).getTitle().toString());
		assertEquals("新版本有更多的故事。", shadowOf(ask).getMessage().toString());
		// On a forced update, cancel quits: the next frame throws Host.Exit.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertThrows(Host.Exit.class, () -> h.frames(1));
	}

	/** Lets the system do the downloads until the program opens an install view; what that file holds. */
	static String installView(Host h) throws Exception {
		// Up to 100 rounds: let downloads progress, drain every started activity, return on the
		// first ACTION_VIEW, and otherwise wait 2 steps. Intents that are not views are consumed
		// and lost.
		for (int k = 0; k < 100; k++) {
			Host.downloads();
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					assertEquals("application/vnd.android.package-archive", i.getType());
					// The file's text is read as UTF-8; the callers expect it to end with the URL
					// it was downloaded from.
					return new String(Files.readAllBytes(new File(i.getData().getPath()).toPath()), "UTF-8");
				}
			h.until(() -> false, 2);
		}
		throw new AssertionError("no install view");
	}

	@Test
	public void theNewerClientsUpdateDownloadsItAndOpensItsInstallView() throws Exception {
		Host h = Host.start();
		// another app's download that failed stays in the system's list
		android.app.DownloadManager dm = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		long other = dm.enqueue(new android.app.DownloadManager.Request(android.net.Uri.parse("http://other.example/a.zip")));
		// A failed download owned by another request already sits in the list, and the program's
		// own download must still reach its install view.
		shadowOf(shadowOf(dm).getRequest(other)).setStatus(android.app.DownloadManager.STATUS_FAILED);
		assertTrue(h.until(() -> !Host.dialogs().isEmpty(), 300));
		h.dialog("更新");
		assertTrue(installView(h).endsWith("http://www.download.example/appAlone.apk"));
	}

	@Test
	public void downBoxDownloadsTheCompanionAppAndOpensItsInstallView() throws Exception {
		// The tap at (896, 109) is the same one the update test uses to open the extras menu;
		// (707, 312) and (320, 330) then pick other entries that lead to the companion app's
		// download.
		Host h = Host.start().newGame().frames(10).tap(896, 109).frames(10).tap(707, 312).frames(5);
		h.tap(320, 330);
		assertTrue(installView(h).endsWith("http://www.download.example/box.apk"));
	}

	@Test
	public void usagePingsGoOutOnceTheConfigWasReached() throws Exception {
		Host h = Host.start().services();
		assertTrue(h.until(() -> DRemberValue.HaveWeb, 200));
		h.newGame().frames(5);
		// Event 208 ends the story, as PlayTest notes, which is expected to send the op=4003 ping,
		// after the earlier op=4002 ping with an empty token.
		h.run(new DEvent(208, 0, 0, new String[0]));
		assertTrue(h.until(() -> GameServer.REQUESTS.toString().contains("op=4003"), 100));
		assertTrue(GameServer.REQUESTS.toString().contains("oweb_log.php?token=&op=4002"));
	}

	@Test
	public void theUpdateEntryDownloadsJustTheChangedFileAndTheNextStartShowsIt() throws Exception {
		Host h = Host.start().services();
		// laString reads 更新 when an update is offered and 开始游戏 once it has been applied, which is
		// what the two waits key on.
		assertTrue(h.until(() -> "更新".equals(DRemberValue.laString), 300));
		// the extras menu's 更新
		h.newGame().frames(10).tap(896, 109).frames(10).tap(707, 69);
		assertTrue(h.until(() -> "开始游戏".equals(DRemberValue.laString), 1500));
		assertTrue(GameServer.REQUESTS.contains("http://res.game.example/web/26911c7b141f4e235a757f1eb23a708d/4/Map.bin"));
		// The served file's MD5 names its resource path: /shareres/ followed by the first two hex
		// characters of the hash, then the full hash. Every /shareres/ request must be for this
		// one path, so unchanged files were not fetched.
		String changed = DownPool.getFileMD5(Files.readAllBytes(new File("stubs/server/changed/Graphics/Background/title.png").toPath()));
		Set<String> files = new HashSet<String>();
		for (String r : GameServer.REQUESTS)
			if (r.contains("/shareres/"))
				files.add(r);
		assertEquals(Collections.singleton("http://res.game.example/shareres/" + changed.substring(0, 2) + "/" + changed), files);
		assertTrue(new File(DRemberValue.upPathBase + "83480/game.in").exists());
		// the task's end posts its notice just after it reports 开始游戏
		assertTrue(h.until(() -> shadowOf(shadowOf(notifications()).getNotification(83480)).getProgress() == 100, 100));
		h = Host.start();
		h.frames(70);
		// After a fresh start and 70 frames, this pixel of the title screen is expected to come
		// from the updated title.png.
		assertEquals(0xFF8250B4, h.screenshot().getPixel(20, 520));
	}
}
