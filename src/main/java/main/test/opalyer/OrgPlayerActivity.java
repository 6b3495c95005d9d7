/*
 * Hosts one game session. onCreate forces landscape and fullscreen, registers the activity in
 * XGameValue.allActivities and XVal.context, and shows a non-cancelable full-screen dialog holding
 * a GameLoadView. It also starts a background update check and UpService. When the loader reports
 * it has finished, changeViewhHandler replaces the dialog with an XView that starts at XOStart.
 * Key events become XInput flags, and exit goes through a confirmation dialog whose confirm button
 * calls ExitGame, which releases the shared game state and ends the process. displayBriefMemory is
 * a throttled memory probe that raises a warning dialog through memoryHandler.
 */
package main.test.opalyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.orange.org_player_new_alone83480.normal.R;
import com.tendcloud.tenddata.TCAgent;

import es7xa.activity.run.XView;
import es7xa.rt.XInput;
import es7xa.rt.XVal;

import game.data.DSaveFile;
import game.scene.XOStart;
import game.update.CheckUpService;
import game.update.UpService;
import game.update.UpdateGetInfo;

import java.io.File;

import main.box.DownGame.WebNet;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OAudio;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgPlayerActivity extends Activity implements DialogInterface.OnKeyListener {
	/**
	 * Compared with Build.VERSION.SDK_INT in onCreate to decide whether the sensor-landscape
	 * orientation is requested.
	 */
	public final static int ANDROID_BUILD_GINGERBREAD = 9;
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	public final static int GAME_VIEW_CODE = 100;
	private XView view;
	private GameLoadView gScene;

	/**
	 * Runs on the thread started in onCreate. The constructor clears DRemberValue.isWIFIAutoUp on
	 * the creating thread, so the flag is already false before run begins.
	 */
	class checkWIFIAutoUp implements Runnable {
		public checkWIFIAutoUp() {
			DRemberValue.isWIFIAutoUp = false;
		}

		public void run() {
			// A stored value of -1 means the "isfirst" key is absent, so the first launch only
			// records 1 and skips the update check; later launches check only when on Wi-Fi.
			if (SPUtils.get(XVal.context, "isfirst", -1) == -1) {
				SPUtils.put(XVal.context, "isfirst", 1);
			} else {
						if(WebNet.IsWIFI(XVal.context)){
							if (WebNet.IsMobileNet(XVal.context)||WebNet.IsWIFI(XVal.context)) {
								UpdateGetInfo up = new UpdateGetInfo();
								DRemberValue.listInfo = null;
								DRemberValue.listInfo = up.getInfo(XGameValue.GameGindex);
								// Without update info, needUp is left as it was and no flag is
								// set.
								if(DRemberValue.listInfo==null||DRemberValue.listInfo.size()==0){
									return;
								}
								// For this package type, needUp starts at 2 and becomes 1 only
								// when the server version is higher than the stored "dabver".
								if (DRemberValue.type == 1) {//下载的是大包
									DRemberValue.needUp = 2;//不需要更新
									//检测一下大包是否有更新
									
									  String result =
									  OWeb.GetUrl("http://www.games.example/" +
									  "interapi/indiePack/v1/serial/get_game_info?gindex=" +
									  XGameValue.GameGindex + "&client_type=2&pack_type=1"); if (result
									  == null || result.equals("")) { return; } try { JSONObject lastInfo= new
											  JSONObject(result); if (lastInfo.optInt("status") == 1) {
												  // Only a response with status 1 is read further; any
												  // other status gives needUp 2.
												  JSONObject MsgJs = lastInfo.optJSONObject("data");
												  // A stored "dabver" of 0 means no version is
												  // recorded, so the method returns with needUp still
												  // 2. With 5 stored and a server "version" of "7",
												  // needUp becomes 1 and isWIFIAutoUp becomes true;
												  // with 7 stored it becomes 2.
												  JSONObject InfoData =
												  MsgJs.optJSONObject("game_info"); Integer upVer =
												  Integer.valueOf(InfoData.optString("version")); int thisGameVer
												  = SPUtils.get(XVal.context, "dabver", 0); if(thisGameVer==0)return;
												  if (thisGameVer < upVer) {//需要更新
													  DRemberValue.needUp = 1;
													  DRemberValue.isWIFIAutoUp = true;
												  } else {
													  DRemberValue.needUp = 2;
												  } } else { DRemberValue.needUp = 2; } } catch (JSONException e) {
												  e.printStackTrace(); } catch (OutOfMemoryError e) {
												  e.printStackTrace(); }
												 																													
								} else {
									// Other package types skip the version query and are flagged
									// for update whenever the info list is non-empty.
									DRemberValue.needUp = 1;
									DRemberValue.isWIFIAutoUp = true;
								}
								
							}
						}
			}
		}
	}

	/**
	 * First exit prompt; confirming opens the second prompt through ReBoxDialog, so exitDialog
	 * must already be built by InitReBoxDoalog.
	 */
	public static void ExitDialog() {
		new AlertDialog.Builder(XVal.context).setTitle("是否退出游戏？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OrgPlayerActivity.ReBoxDialog();
					}
				}).show();
	}

	/**
	 * The order matters: status 4 and the check service are set up while XVal.context is still
	 * usable, then audio and engine objects are released and nulled, and only then are the
	 * activities finished and the process ended. d labels the analytics event: type 3 gives "中",
	 * type 1 gives "大", and any other type leaves it empty.
	 */
	public static void ExitGame() {
		String d = "";
		if (DRemberValue.type == 3) {
			d = "中";
		} else if (DRemberValue.type == 1) {
			d = "大";
		}
		
		DRemberValue.gameSuatus = 4;
		startServer();

		TCAgent.onEvent(XVal.context, DRemberValue.gameName, "退出游戏，本地版本" + d + "包");

		DRemberValue.ver = SPUtils.get(XVal.context, "dabver", 0);

		XGameValue.isGaming = false;
		OAudio.StopSE();
		OAudio.StopBGM();
		OAudio.StopBGS();
		OAudio.StopVoice();
		DRemberValue.alone = null;
		if (XVal.scene != null) {
			XVal.scene.dispose();
			XVal.scene = null;
		}
		if (XGameValue.logic != null) {
			XGameValue.logic.Dispose();
			XGameValue.logic = null;
		}
		if (XGameValue.canvas != null) {
			XGameValue.canvas.Dispose();
			XGameValue.canvas = null;
		}
		if (XGameValue.font != null) {
			XGameValue.font.Dispose();
			XGameValue.font = null;
		}
		if (XGameValue.data != null) {
			XGameValue.data.Dispose();
			XGameValue.data = null;
		}
		if (XGameValue.hotPath != null) {
			XGameValue.hotPath.Dispose();
			XGameValue.hotPath = null;
		}
		if (XGameValue.resMap != null) {
			XGameValue.resMap.clear();
		}
		XGameValue.stos = null;
		XGameValue.GamePath = "";
		XGameValue.isNew = false;
		XVal.IsUserBitmapFont = false;
		System.gc();

		// The last entry is the most recently added activity; it is finished and removed first,
		// and the loop below finishes the rest.
		XGameValue.allActivities.get(XGameValue.allActivities.size() - 1).finish();
		XGameValue.allActivities.remove(XGameValue.allActivities.size() - 1);

		XGameValue.GameName = "橙光游戏中心";

		for (Activity activity : XGameValue.allActivities)
			activity.finish();
		// Ending the process means none of the static XVal, XGameValue or DRemberValue state
		// survives into the next launch.
		System.exit(0);

	}

	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		};
	};
	public Handler hanUpdateHandler = new Handler();
	public Handler han_reload = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};
	public static Handler handler_senMess = new Handler();
	private Dialog reNameDialog;
	/**
	 * Lets displayBriefMemory request the warning through a message instead of building the dialog
	 * itself.
	 */
	static Handler memoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog(); // 低内存警示
		}
	};
	private static String tag = "memory";

	/**
	 * Created lazily on the first real memory check and reused afterwards; info is handled the
	 * same way.
	 */
	static ActivityManager activityManager = null;

	static ActivityManager.MemoryInfo info = null;
	/**
	 * Built once in onCreate, so the title keeps the XGameValue.GameName value from that moment.
	 */
	public static AlertDialog exitDialog;
	public static AlertDialog.Builder builder;

	public Handler handler_setCon = new Handler() {
		public void handleMessage(Message msg) {
			setContentView(view);
		}
	};

	/**
	 * Posted by the loader's finish callback. The guard runs the switch only while the loading
	 * dialog is shown and no game is running; once isGaming is true, a repeated finish message
	 * does nothing.
	 */
	Handler changeViewhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (reNameDialog.isShowing() && !XGameValue.isGaming) {
				gScene.Dispose();
				gScene = null;
				reNameDialog.cancel();
				XVal.DEBUG = false;
				XVal.FPS = 30;
				XGameValue.IsButtonTwice = false;
				XGameValue.isGaming = true;
				XGameValue.iJump = true;
				XGameValue.intent = 999;
				// Game dimensions with width not greater than height switch the screen to
				// portrait; wider games keep the landscape requested in onCreate.
				if(XVal.GWidth>XVal.GHeight){
				}else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// XVal.context is this activity, set in onCreate, so the cast holds. The view is
				// created at game resolution and starts the XOStart scene.
				view = new XView((Activity) XVal.context, XVal.GWidth,
						XVal.GHeight, XOStart.class);
				view.setFocusable(true);
				setContentView(view);
				
				// Status 3 follows 2 (loading, set in onCreate); ExitGame later sets 4.
				DRemberValue.gameSuatus = 3;
			}

		};
	};

	/**
	 * Needs XVal.context to be set first. Confirm runs ExitGame; cancel only dismisses the dialog.
	 */
	static void InitReBoxDoalog() {
		builder = new AlertDialog.Builder(XVal.context)
				.setTitle(
						"是否退出【" + XGameValue.GameName
								+ "】？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() { // 退出程序

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExitGame();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exitDialog.dismiss();
					}
				});
		exitDialog = builder.create();
	}

	/** Called when the activity is first created. */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("OrgPlayerActivity.onCreate()");
		if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) // API
																			// Level
																			// >=
																			// 9
		{

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // 设置横屏
		}
		// isTV is true only when the stored string equals "0"; a null string throws, which is
		// caught and treated as not TV.
		try {
			XVal.isTV = DRemberValue.isTV.equals("0");
		} catch (NullPointerException e) {
			XVal.isTV = false;
		}
		if (XVal.isTV) {
			XGameValue.IsButtonTwice = (true);
		}
		DRemberValue.gameSuatus = 2; // Game is Loading
		// Registration must come before Init and the dialog builders, because they read
		// XVal.context.
		XGameValue.allActivities.add(this);
		XVal.context = this;
		Init();
		TCAgent.onEvent(this, DRemberValue.gameName, "载入游戏");
		PopLoadingWin();
		InitReBoxDoalog();
		IpaynowPlugin.getInstance().init (XVal.context);
		// The update check does network I/O, so it runs off the UI thread.
		new Thread(new checkWIFIAutoUp()).start();
		Intent upIntent = new Intent(this, UpService.class);
		upIntent.setAction(DRemberValue.upServerAction);
		upIntent.setPackage(getPackageName());
		startService(upIntent);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			reNameDialog.dismiss();
			reNameDialog = null;
			
			Intent intent = new Intent(OrgPlayerActivity.this, UpService.class);
			intent.setAction(DRemberValue.upServerAction);
			intent.setPackage(getPackageName());
			stopService(intent);
		} catch (Exception e2) {
		}
	}

	/**
	 * Listener for the loading dialog: back, home and menu are consumed so they neither close the
	 * dialog nor reach the game.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		case KeyEvent.KEYCODE_HOME:
			return true;

		case KeyEvent.KEYCODE_MENU:
			return true;

		default:
			return false;
		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Keys reach XInput only after the loader is gone (gScene null). Each key sets its own
		// flag and clears the other two; back and home are consumed, while menu and other keys are
		// passed on.
		if (gScene == null) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				XInput.BackButton = true;
				XInput.MenuButton = false;
				XInput.HomeButton = false;
				return true;
			case KeyEvent.KEYCODE_HOME:
				XInput.HomeButton = true;
				XInput.MenuButton = false;
				XInput.BackButton = false;
				return true;

			case KeyEvent.KEYCODE_MENU:

				XInput.HomeButton = false;
				XInput.MenuButton = true;
				XInput.BackButton = false;
				return false;

			default:

				XInput.MenuButton = false;
				XInput.HomeButton = false;
				XInput.BackButton = false;
				return false;

			}
		}
		return false;
	}

	Handler handlerbackupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			XInput.BackButton = false;
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		// The back flag is cleared 50 ms after release rather than at once, so code polling XInput
		// still sees the press; home and menu are cleared immediately.
		handlerbackupHandler.sendMessageDelayed(
				handlerbackupHandler.obtainMessage(), 50);
		XInput.HomeButton = false;
		XInput.MenuButton = false;
		return false;
	}

	/**
	 * Counts calls to displayBriefMemory between real memory checks.
	 */
	static private int position = 0;
	public Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PopLoadingWin();
		}
	};

	/**
	 * Posts to exitHandler, so the exit prompt is shown from that handler's queue rather than from
	 * the caller's thread.
	 */
	public static void ExitGameHandel() {
		exitHandler.sendMessage(exitHandler.obtainMessage());
	}

	/**
	 * The finish callback only posts to changeViewhHandler, so the view switch runs on that
	 * handler's queue. Any earlier dialog is dismissed and replaced.
	 */
	private void PopLoadingWin() {

		gScene = new GameLoadView(this);

		gScene.SetFinishEvent(new GameLoadView.OnLoadFinish() {

			public void OnFinish() {
				changeViewhHandler.sendMessage(changeViewhHandler
						.obtainMessage());

			}
		});
		if (reNameDialog != null) {
			try {
				reNameDialog.dismiss();
			} catch (Exception e2) {
			}
			reNameDialog = null;

		}
		reNameDialog = new Dialog(this, R.style.FullScreenDialog);

		reNameDialog.setContentView(gScene);
		WindowManager.LayoutParams WMLP = reNameDialog.getWindow()
				.getAttributes();
		// Sized to the screen pixels recorded by Init.
		WMLP.width = XVal.SWidth;
		WMLP.height = XVal.SHeight;

		reNameDialog.setCancelable(false);
		reNameDialog.setCanceledOnTouchOutside(false);
		reNameDialog.setOnKeyListener(this);
		// The dialog is not shown when a game is already running.
		if (!reNameDialog.isShowing() && !XGameValue.isGaming)
			reNameDialog.show();
	}

	/**
	 * requestWindowFeature takes effect only before content is set, which is why this runs in
	 * onCreate before any view is attached. The measured screen size feeds the loading dialog.
	 */
	public void Init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flag, flag);
		flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, flag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		XVal.SHeight = dm.heightPixels;
		XVal.SWidth = dm.widthPixels;
	}

	/**
	 * Avoids stacking a second copy of the same dialog.
	 */
	public static void ReBoxDialog() {
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	static Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OrgPlayerActivity.ReBoxDialog();
		}
	};

	/**
	 * Non-cancelable warning that advises the player to save; it is also logged as an analytics
	 * event.
	 */
	protected static void dialog() { // 低内存警示
		TCAgent.onEvent(XVal.context, DRemberValue.gameName, "设备内存过低");
		AlertDialog.Builder builder = new AlertDialog.Builder(XVal.context);
		builder.setMessage("您的设备剩余内存过低，继续玩可能会导致闪退，请及时存档。");
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * The first 100 calls only count. The call made with position 100 checks memory: a warning
	 * sets position to 200, which lies outside both branches and stops all later checks; a normal
	 * result resets it to 0, so the next check comes 100 calls later.
	 */
	public static void displayBriefMemory(Context context) {

		if (position < 100) {
			position++;
		} else if (position >= 100 && position <= 150) {
			if (activityManager == null)
				activityManager = (ActivityManager) context
						.getSystemService(ACTIVITY_SERVICE);
			if (info == null)
				info = new ActivityManager.MemoryInfo();

			activityManager.getMemoryInfo(info);
			Log.i(tag, "系统剩余内存:"
					+ (Formatter.formatFileSize(context, info.availMem)));

			System.out.println("进程可用总的内存大小"
					+ Formatter.formatFileSize(XVal.context,
							Runtime.getRuntime().maxMemory())
					+ ";进程已用的内存大小"
					+ Formatter.formatFileSize(XVal.context,
							Runtime.getRuntime().totalMemory())
					+ ";挖来内存量:"
					+ Formatter.formatFileSize(XVal.context,
							Runtime.getRuntime().freeMemory()));

			// Heap growth still available: maxMemory 256 MiB with totalMemory 252 MiB gives 4 MiB,
			// which is below 6 MiB (6,291,456 bytes), so the warning is sent.
			long headroom = Runtime.getRuntime().maxMemory()
					- Runtime.getRuntime().totalMemory();
			if (headroom < (6 * 1024 * 1024)) {
				position = 200;
				memoryHandler.sendEmptyMessage(0);
			} else if (info.lowMemory) {
				System.out.println("low 内存");
				Log.i(tag, "低内存状态");
				Log.i(tag, "系统剩余内存:"
						+ (Formatter.formatFileSize(context, info.availMem)));

				position = 200;
				memoryHandler.sendEmptyMessage(0);
			} else {
				position = 0;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// While a game runs (gScene null), its state is saved as "homeSave" on a separate thread,
		// with errors ignored; during loading, the loader is paused instead.
		OAudio.AudioStop();
		TCAgent.onPause(this);
		if (this.gScene == null) {
			new Thread(new Runnable() {

				public void run() {
					try {
						DSaveFile.SaveData("homeSave");
					} catch (Exception e) {

					}
				}
			}).start();
		}
		if (this.gScene != null) {
			this.gScene.isGaming = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Focus is restored so key events reach the game view again.
		OAudio.AudioStart();
		if (view != null) {
			view.setFocusable(true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		OAudio.AudioStart();
		TCAgent.onResume(this);
		// Unless DRemberValue.isRecSave is set, the save written by onPause is deleted on resume.
		if (!DRemberValue.isRecSave) {
			OWRFile.deleteDir(new File(DRemberValue.PathBase + "homeSave.oge"));
		}
		if (this.gScene != null) {
			this.gScene.isGaming = true;
		}

	}

	/**
	 * Cancels notification 123 and stops any running CheckUpService, ignoring failures in both
	 * steps. It then starts CheckUpService again with the "check" action plus type, ver and
	 * gameStutas 4.
	 */
	private static void startServer() {

		try {
			((NotificationManager) XVal.context
					.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(123);

		} catch (Exception e2) {
		}

		try {

			Intent startServerL = new Intent(XVal.context,
					CheckUpService.class);
			startServerL.putExtra("upAction", DRemberValue.upServerAction);
			startServerL.setPackage(XVal.context.getPackageName());
			XVal.context.stopService(startServerL);

		} catch (Exception e2) {
		}
		Intent tIntent = new Intent(XVal.context, CheckUpService.class);
		tIntent.setAction(DRemberValue.upServerAction + "check");
		tIntent.putExtra("type", DRemberValue.type);
		tIntent.putExtra("ver", DRemberValue.ver);
		tIntent.putExtra("gameStutas", 4);
		tIntent.putExtra("upAction", DRemberValue.upServerAction);
		tIntent.setPackage(XVal.context.getPackageName());

		XVal.context.startService(tIntent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
