/*
 * Runs two background jobs, each of which raises a static flag when it ends. LoadLocalGame
 * rebuilds the local game lists, starts pending downloads and then notifies lgEvent.
 * LoadOrgConfigFromNet fetches the remote configuration into DWebConfig when a mobile or Wi-Fi
 * network is up. Callers either poll localGameOver and IsOrgConLOadOver or register lgEvent to
 * learn when each job has finished.
 */
package main.box.DownGame;

import android.content.Context;

import main.box.data.DRemberValue;
import main.rbrs.OWeb;

public class AppInforRead {
	public static boolean TypeIsloadOver=false;

	public interface loadOver {
		public void OnFirstOver();

		public void OnAllGame();
	}

	public interface localGameOverEvent {
		public void OnLocalGame();
	}

	public static loadOver lOver;

	public static void SetOnOverEvent(loadOver lOver) {
		AppInforRead.lOver = lOver;
	}

	public static boolean localGameOver = false;
	public static boolean IsOrgConLOadOver = false;
	static localGameOverEvent lgEvent;

	public static void SetLocalGameEvent(localGameOverEvent lgEvent) {
		AppInforRead.lgEvent = lgEvent;
	}

	// 读取列表：
	public static void LoadLocalGame() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download pool is made only after both lists are read, and localGameOver is
				// raised only after the tasks have started.
				DRemberValue.MakerGameList();
				// 读取已经下载的游戏
				DRemberValue.ReadNewDownOverList();
				// 读取正在下载游戏
				DRemberValue.ReadNewDownList();
				DRemberValue.dService.dwonMulControl.MakeDownPool();
				DRemberValue.dService.dwonMulControl.StartDownTask();
				localGameOver = true;
				if (lgEvent!= null) {
					// The callback runs on this worker thread, not on the UI thread.
					lgEvent.OnLocalGame();
				}
			}
		}).start();

	}

	public static void LoadOrgConfigFromNet(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (WebNet.IsMobileNet(context)||WebNet.IsWIFI(context)) {
						String str = OWeb
								.GetUrl("http://api.gamebox.example/m/cfg.php?device=android&andriod_ver=2");
						if (str != null) {
							DWebConfig.Init(str);
							DRemberValue.HaveWeb = true;
						}else{
							DRemberValue.HaveWeb=false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This flag is set after no network, a null response or an exception alike, so it
				// marks that the attempt ended, not that the configuration loaded. When a request
				// was made, HaveWeb tells which.
				IsOrgConLOadOver = true;
			}
		}).start();

	}

}
