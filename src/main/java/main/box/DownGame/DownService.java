/*
 * An Android bound service that holds the list of games being downloaded and a DownGameControl.
 * Clients bind and call getService on the returned TBinder to reach these fields. onCreate stores
 * the notification manager in MainActive.
 */
package main.box.DownGame;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.orange.org_player_new_alone123.MainActive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载服务：持有正在下载的游戏列表和下载控制
 */
public class DownService extends Service {
	// 下载线程和界面都会访问
	public List<DDownFileList> DownFileList = Collections.synchronizedList(new ArrayList<DDownFileList>());
	public DownGameControl dwonMulControl = new DownGameControl();
	private final TBinder binder = new TBinder();

	public class TBinder extends Binder {
		public DownService getService() {
			return DownService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any client is handed the binder, so the manager is set by then.
		MainActive.nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
