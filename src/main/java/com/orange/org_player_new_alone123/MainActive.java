/*
 * Launch screen for a bundled game. onCreate sets up a full-screen landscape window, analytics,
 * screen metrics and a bound download service, shows a spinner, then calls startGame. startGame
 * runs initFileOge on a worker thread, which copies game.oge and map.oge out of the assets when
 * they are missing or the stored update marker differs. On success it posts message 0 to
 * handlerstart, which reloads the resource map and opens OrgPlayerActivity. State passes between
 * steps through static fields of DRemberValue and XGameValue, so the order of calls in onCreate
 * and startGame matters.
 */
package com.orange.org_player_new_alone123;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.orange.org_player_new_alone83480.normal.R;
import com.tendcloud.tenddata.TCAgent;

import es7xa.rt.XVal;

import game.update.CheckUpService;

import java.io.File;

import main.box.DownGame.DDownOverData;
import main.box.DownGame.DownService;
import main.box.data.DDeviceInfor;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OStreamToRes;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

@SuppressWarnings("unused")
@SuppressLint({ "NewApi", "HandlerLeak","SdCardPath","SimpleDateFormat" })
public class MainActive extends Activity {
	// Set when the bound service connects, cleared when it disconnects; the same instance is also
	// published to DRemberValue.dService.
	private DownService dService;
	// SShowNotification dereferences this, so it must be assigned before that method is called.
	public static NotificationManager nManager;
	// Static so the worker thread's low-space path and handlerstart can reach the dialog created
	// in initDialig.
	static ProgressDialog progressDialog;
	// Built as a field while the activity is constructed on the main thread, so handleMessage runs
	// there even though startGame sends from a worker thread; what 0 means the core files are
	// ready, 1 means failure.
	private  Handler handlerstart = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 游戏核心文件初始成功调用
				progressDialog.dismiss();
				XGameValue.resMap.clear();
				DRemberValue.setSouce();
				XGameValue.resMap.clear();
				// After setSouce, the player reads resources from the source's resFiles map rather
				// than from the cleared map.
				XGameValue.resMap = DRemberValue.source.resFiles;
				XGameValue.stos = new OStreamToRes();
				XGameValue.isNew = true;
				// Passes the launching intent's "ss" extra on to the player, or -1 when it is
				// absent.
				int ss = getIntent().getIntExtra("ss", -1);
				Intent intent = new Intent();
				intent.putExtra("ss", ss);
				intent.setClass(MainActive.this,
						OrgPlayerActivity.class);
				startActivity(intent);
				break;
			case 1:
				// 游戏核心文件处里失败
				progressDialog.dismiss();
				break;

			}
		}

	};
	// Same value as ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, which needs API level 9
	// (ANDROID_BUILD_GINGERBREAD).
	public  static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
    // Copied into DRemberValue.guid in onCreate, which initFileOge later writes into the
    // DDownOverData record.
    public final String guid="26911c7b141f4e235a757f1eb23a708d";

	// Set to -1 while the worker thread runs, then holds initFileOge's result: 0 on success, 1
	// when space is too low.
	private int initFileOge ;

	// Posts or updates a progress notification under id gindex, so repeated calls for one game
	// replace the same entry. state 1 keeps it ongoing; state 2 adds sound and vibration,
	// auto-cancels and sets DRemberValue.IsGameList. Tapping it reopens MainActive with type 0 and
	// the gindex.
	public static void SShowNotification(int gindex, String title, int progress, String content, int state) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				"星河乐园", System.currentTimeMillis());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(DRemberValue.BoxContext);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		// 以"1"开头的内容去掉首字符后显示
		builder.setContentText(content.substring(0, 1).equals("1") ? content.substring(1) : content);
		builder.setWhen(System.currentTimeMillis());
		if (state == 2) {
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		if (state == 1) {
			notification.flags = Notification.FLAG_ONGOING_EVENT;
		} else if (state == 2) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		builder.setProgress(100, progress, false);
		Intent intent = new Intent();
		intent.setClass(DRemberValue.BoxContext, MainActive.class);
		intent.putExtra("type", 0);
		intent.putExtra("gindex", gindex);
		builder.setContentIntent(PendingIntent.getActivity(DRemberValue.BoxContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		Notification progressNotification = builder.build();
		// The flags chosen on the plain Notification are merged into the one the builder produced.
		progressNotification.flags |= notification.flags;
		nManager.notify(gindex, progressNotification);
		if (state == 2) {
			DRemberValue.IsGameList = true;
			if (DRemberValue.TagIndex == 2) {
			}
		}
	}

	// Cannot be cancelled by the user; it stays until handlerstart or the low-space dialog
	// dismisses it.
	private void initDialig() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("星河乐园");
		progressDialog.setMessage("请稍后...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	private void initFileD() {// 初始化游戏存档文件
		XGameValue.fileurl = DRemberValue.PathBase + "comm.chengguang";

	}

	// Runs on the worker thread started by startGame and returns 1 only on the low-space path, so
	// that startGame posts no success message.
	private int initFileOge() { // 将游戏核心文件进行处里
		int re = 0;

		String gameOge = DRemberValue.PathBase + "game.oge", mapOge = DRemberValue.PathBase
				+ "map.oge";
		int updateIt = SPUtils.get(this, "update", 0);

		File gameOgeFile = new File(gameOge);
		File mapOgeFile = new File(mapOge);

		// Copies again when either file is missing or the saved "update" value is not 308.
		if ((!gameOgeFile.exists() || !mapOgeFile.exists())
				|| (updateIt != 308)) {
			// 验证SD卡空间是否足够
			if (getSDAvailableSize() < 72 * 1024 * 1024) {
				// 弹出对框提示用户确定并手动删除已缓存的内容清内存
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();// 取消进度条

						AlertDialog.Builder customizeDialog = new AlertDialog.Builder(
								MainActive.this);
						customizeDialog.setMessage("检测到SD卡空间不足，请手动释放");// 对话框内容
						customizeDialog.setTitle("提示");// 标题
						customizeDialog.setCancelable(false);// 是否可以取消
						customizeDialog.setPositiveButton("确认",// 只有一个按钮，并且绑定点击事件
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
										// Ends the process after finish, so the game is not
										// started.
										System.exit(0);
									}
								});
						customizeDialog.create().show();
					}
				});

				return 1;
			}
			
				OWRFile.oneCopyAssets("game/" + "game.oge", gameOge);
				OWRFile.oneCopyAssets("game/" + "map.oge", mapOge);

			// A leftover game.in is deleted after fresh files are copied.
			File gameIn = new File(DRemberValue.PathBase + "game.in");
			if (gameIn.exists()) {
				try {
					gameIn.delete();
				} catch (Exception e) {
					System.out.println("AloneUpdateNew.up() del");
				}
			}

				SPUtils.put(this, "type", 2);
				DRemberValue.type = 2;
			
			// Written only after the copy steps, so later launches repeat the copy until this
			// point has been reached.
			SPUtils.put(this, "update", 308);
		} else {// 游戏核心文件已存在
				// Restores the saved type, or 2 when none was stored.
				DRemberValue.type = SPUtils.get(this, "type", 2);
		}
		// XGameValue.GameGindex must already be set by startGame before this runs. When no game.in
		// exists in that folder, a record holding the guid, 0 and the size of game.oge (0 if the
		// file is missing) is written there.
		File up =new File(DRemberValue.upPathBase+XGameValue.GameGindex+"/game.in");
		if(!up.exists()){
			DDownOverData dDownOverData=null;
			   int  readxt=(int) new File(gameOge).length();
			dDownOverData =new DDownOverData(DRemberValue.guid,0,readxt, DRemberValue.upPathBase+XGameValue.GameGindex+"/");
			dDownOverData.WriteDownOverFile ();
		}
		return re;
	}

	// The guid argument is ignored; the call goes straight to startGame.
	private void mcheckFile(String guid) {
		startGame();
	}

	private Intent serviceIntent;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			dService = ((DownService.TBinder) service).getService();
			DRemberValue.dService=dService;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			dService = null;
		}
	};

	// Binding alone would stop the service when onDestroy unbinds; startService keeps it running
	// after that.
	private void startServer() {
		serviceIntent = new Intent(MainActive.this, DownService.class);
		bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		startService(serviceIntent);
	}

	// Only when packSizeType is 0: stops CheckUpService and removes notification 123, ignoring
	// failures in either step.
	private void stopCheckService() {
		if (DRemberValue.packSizeType == 0 ) {
			try {
				Intent intent_service = new Intent(XVal.context,
						CheckUpService.class);
				intent_service.setAction(DRemberValue.upServerAction + "check");
				intent_service.setPackage(getPackageName());
				stopService(intent_service);

			} catch (Exception e) {
				System.out.println("stop ckeck service faild");
			}

			try {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(123);// 这里是定义的一个id
			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Duration 1 is Toast.LENGTH_LONG; the two toasts are queued, so the message stays on
		// screen twice as long.
		Toast.makeText(this,"（如果进去游戏显示的不是该游戏中的内容，则把手机根目录下avgorangenewaloneflower文件删掉即可）",1).show();
		Toast.makeText(this,"（如果进去游戏显示的不是该游戏中的内容，则把手机根目录下avgorangenewaloneflower文件删掉即可）",1).show();

		super.onCreate(savedInstanceState);
		if (1 == 0) {
				finish();

		} else {

			System.out.println("MainActive.onCreate()");
			DRemberValue.BoxContext = this;
			XGameValue.allActivities.add(this);
			XVal.context = this;

			if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
				setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// requestWindowFeature must come before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			setContentView(R.layout.activity_main);

		    DRemberValue.BoxInit();
			//初始化talkingdata
			TCAgent.init(this, DRemberValue.TD_APP_ID, DRemberValue.TD_CHANNEL_ID);
			TCAgent.onEvent(this, DRemberValue.gameName, "开始游戏");
			try {
				TCAgent.onEvent(this,DRemberValue.gameName,"运行版本:"+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				System.out.println(e.toString());
			}
			Resolution();// 获取分辩率
			
			// Set before startServer and mcheckFile, because the worker thread writes this guid
			// into the DDownOverData record.
			DRemberValue.guid = guid;// 获取guid
			startServer();
			stopCheckService();
			initFileD();
			// Shown before mcheckFile starts the worker thread, so the dialog already exists when
			// it is dismissed.
			initDialig();
			
			DRemberValue.gameSuatus =1;
			//判断之前是不是有存档，有的话变量为true
			if(new File(DRemberValue.PathBase + "homeSave.oge").exists()){
				DRemberValue.isRecSave = true;
			}
			mcheckFile("");
		}

	}


	@SuppressWarnings({ "unused", "unchecked" })
	public void Resolution() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth, screenHeight; // 屏幕宽度和高度
		Point outSize = new Point();
		screenWidth = display.getWidth(); // 获取屏幕宽度
		screenHeight = display.getHeight(); // 获取屏幕高度

		DRemberValue.device = new DDeviceInfor(this);
		DRemberValue.device.GetPhoneModel();
		DRemberValue.device.height = screenWidth;
		DRemberValue.device.width = screenHeight;
        //判断设备显示屏属于大中小分辨率

        float tmpDensity = DRemberValue.BoxContext.getResources().getDisplayMetrics().density;
        if (DRemberValue.device.width>=1080)
            DRemberValue.device.frontSize=12;
        else if (DRemberValue.device.width>=720)
            DRemberValue.device.frontSize=12;
        else if (DRemberValue.device.width>=540)
            DRemberValue.device.frontSize=12;
        else if (DRemberValue.device.width>=400)
            DRemberValue.device.frontSize=12;
        else if (DRemberValue.device.width>=320)
            DRemberValue.device.frontSize=12;
        else if (DRemberValue.device.width>0 && DRemberValue.device.width<=240)
            DRemberValue.device.frontSize=12;

	}

	@SuppressWarnings("deprecation")
	/***
	 * 
	 * 可用空间大小
	 * 
	 */
	public static long getSDAvailableSize() {
		try {
			File file = new File(DRemberValue.PathBase);
			if (!file.exists()) {
				file.mkdirs();
			}

			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return blockSize * availableBlocks;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	@SuppressWarnings("deprecation")
	/***
	 * 
	 * 总空间大小
	 * 
	 */
	public static long getSDTotalSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getBlockCount();
		return blockSize * availableBlocks;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// unbindService throws IllegalArgumentException when the connection is not bound, so
			// the error is caught and logged.
			unbindService(serviceConnection);
		} catch (Exception e) {
			Log.e("WEB", "服务未关闭+" + e.toString());
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Pairs with TCAgent.onPause below so that analytics can track the session.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		TCAgent.onPause(this);
	}

	// Fills XGameValue from DRemberValue before the thread starts, because initFileOge reads
	// GameGindex.
	public void startGame() {
		System.gc();
		
		XGameValue.GamePath = DRemberValue.PathBase;
		XGameValue.GameName = DRemberValue.gameName;
		XGameValue.GameGindex = Integer.valueOf(DRemberValue.gindex);
		
			initFileOge = -1;
			new Thread(new Runnable() {
				public void run() {
					initFileOge = initFileOge(); // 游戏核心文件进行处里
					if (initFileOge == 0) {
						handlerstart.sendEmptyMessage(0);
					}
				}
			}).start();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back so the user cannot leave while the files are being prepared.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		DRemberValue.device.statusHeight = rectangle.top;// 系统栏
		DRemberValue.device.screenHeight = rectangle.height();// 应用框
		}
	// Rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5 + 0.5 = 18. Returns 0 while no
	// context is set.
	public static int dipTopx(float dp) { // 获取像从素
		if (DRemberValue.BoxContext == null)
			return 0;

		final float scale = DRemberValue.BoxContext.getResources()
				.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	}
