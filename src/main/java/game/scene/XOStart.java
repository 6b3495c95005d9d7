/*
 * Startup scene that settles two things before leaving for the game or the title: whether to
 * resume from a save left by an abnormal exit, and whether a newer app package is available. Init
 * posts the resume dialog to the activity's handler when homeSave.oge exists, otherwise it marks
 * the choice as made. It then posts the update check, which fetches version data on a background
 * thread and shows a prompt back on the handler thread. update waits while RecSaveState is 0, then
 * acts on it: 1 loads the save, 2 discards it, and any other value starts the game or the title.
 */
package game.scene;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.orange.org_player_new_alone83480.normal.R;
import com.tendcloud.tenddata.TCAgent;

import es7xa.rt.XButton;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.canvas.CMain;
import game.canvas.CMessage;
import game.data.DSaveFile;
import game.interpreter.IMain;
import game.update.CheckApkUpdate;
import game.update.DownloadApp;

import java.io.File;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;
import main.zhangyue.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class XOStart extends SBase {
     /**
      * While true, update waits for a touch, or on TV the 1 or Enter key, that disposes statr
      * before RecSaveState is checked; the field starts false.
      */
     boolean IsStart;
	 XSprite back;
	 XSprite statr;
	XButton oButton;
	/*恢复内购*/
	private void RecoryBuy() {
		MyUtils.readFlowers();
	}

	/**
	 * Makes sure the shared interpreter and canvas exist before any branch of update uses them.
	 * RecSaveState stays 0 while the resume dialog is pending, and is set to 3 directly when no
	 * recovery save exists.
	 */
	public void Init() {
		if (XGameValue.logic == null)
			XGameValue.logic = new IMain();
		if (XGameValue.canvas == null)
			XGameValue.canvas = new CMain();

		if (XVal.isTV) {
		} else {
		}
		DRemberValue.issave = false;
		File f = new File(DRemberValue.PathBase + "homeSave.oge");
		if (f.exists()) {
			((OrgPlayerActivity) XVal.context).han_reload.post(new Runnable() {
				@Override
				public void run() {
					dialog();
				}
			});
		} else {
			DRemberValue.RecSaveState = 3;
			TCAgent.onEvent(XVal.context, DRemberValue.gameName,
					"（无异常退出档）正常游戏");
		}
		RecoryBuy();
		((OrgPlayerActivity) XVal.context).han_reload.post(new cheackApkUp());
	}

	/**
	 * Shows the update prompt for a parsed CheckApkUpdate. Its strings come from upapkdiaolgtext:
	 * index 0 is the title, 1 the message used when the server content is empty, and 2 and 3 the
	 * confirm and decline labels.
	 */
	private class tipUpApk implements Runnable {
		private CheckApkUpdate apkUpdate;
		private String versionName;
		private AlertDialog alertDialog;
		private Handler handler;
		public tipUpApk(CheckApkUpdate apkUpdate, Handler handler, String versionName) {
			this.apkUpdate = apkUpdate;
			this.handler = handler;
			this.versionName = versionName;
		}

		@Override
		public void run() {
			String[] txt = XVal.context.getResources().getStringArray(R.array.upapkdiaolgtext);
			String strMessage = apkUpdate.getContent();
			if (strMessage == null || strMessage.equals("")) {
				strMessage = txt[1];
			}
			// The dialog is not cancelable, so the user must pick one of the two buttons;
			// alertDialog is assigned before either click handler can run.
			alertDialog = new AlertDialog.Builder(XVal.context)
					.setTitle(txt[0])
					.setMessage(strMessage)
					.setCancelable(false)
					.setPositiveButton(txt[2], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							DRemberValue.HaveWeb = true;
							// apk下载
							new DownloadApp(XVal.context, handler)
									.downloadapk(apkUpdate.getDown_url());
							TCAgent.onEvent(XVal.context, DRemberValue.gameName, "apk检测更新时用户确定更新，本地版本：" + versionName);
						}
					})
					.setNegativeButton(txt[3], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							// Declining exits the game only when force_switch is exactly "1"; any
							// other value lets play continue.
							if (apkUpdate.getForce_switch().equals("1")) {
								TCAgent.onEvent(XVal.context, DRemberValue.gameName, "apk检测更新时用户取消更新，当前版本要求强制更新即将退出，本地版本：" + versionName);
								OrgPlayerActivity.ExitGame();
							} else {
								TCAgent.onEvent(XVal.context, DRemberValue.gameName, "apk检测更新时用户取消更新，当前版本不要求强制更新继续游戏，本地版本：" + versionName);
							}
						}
					}).show();
		}
	}

	/**
	 * new Handler() binds to the thread that runs this Runnable, the han_reload thread. The
	 * network request and parsing run on a separate thread, and tipUpApk is posted back through
	 * this handler.
	 */
	private class cheackApkUp implements Runnable {
		@Override
		public void run() {
			Handler handler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					PackageManager pm = XVal.context.getPackageManager();
					String versionName = "";
					try {
						PackageInfo info = pm.getPackageInfo(XVal.context.getPackageName(), 0);
						versionName = info.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						return;
					}

					String res = OWeb.GetUrl("http://www.game-platform.example/interapi/indiePack/v1/serial/get_pack_version_info?pack_catalog="
							+ DRemberValue.apkname + "&client_ver=" + versionName + "&client_type=4");
					// A failed or empty response ends the check without any prompt.
					if (res == null || res.equals("")) {
						return;
					}
					try {
						JSONObject json = new JSONObject(res);
						// Only status 1 is acted on; a missing data or version_info object throws
						// inside the try, where the exception is only printed.
						if (json.optInt("status") == 1) {
							JSONObject data = json.optJSONObject("data");
							JSONObject versionInfo = data.optJSONObject("version_info");
							String force_switch = versionInfo.optString("force_switch");
							String down_url = versionInfo.optString("down_url");
							// 服务器的版本
							String client_ver = versionInfo.optString("client_ver");
							if (client_ver == null || client_ver.equals("")) {
								return;
							}
							// Dotted versions are compared part by part from the left: the first
							// server part larger than the local one marks the server version
							// newer, and the first smaller one stops the loop. Server 1.2.10
							// against local 1.2.9 is newer; 1.3 against 1.10 is not. A non-numeric
							// part, or a server version with more parts than the local one, throws
							// and ends the check.
							String[] versionOnline = client_ver.split("\\.");
							String[] versionLast = versionName.split("\\.");
							boolean isNewer = false;
							for (int i = 0; i < versionOnline.length; i++) {
								if (Integer.valueOf(versionOnline[i]) > Integer
										.valueOf(versionLast[i])) {
									isNewer = true;
									break;
								}
								if (Integer.valueOf(versionOnline[i]) < Integer
										.valueOf(versionLast[i])) {
									break;
								}
							}
							if (isNewer) {
								String tip = versionInfo.optString("tip");
								JSONArray update_tips = versionInfo.optJSONArray("update_tips");
								String add_time = versionInfo.optString("add_time");
								String content = versionInfo.optString("content");
								String title = versionInfo.optString("title");

								String[] strings = new String[update_tips.length()];
								for (int i = 0; i < update_tips.length(); i++) {
									strings[i] = update_tips.optString(i);
								}
								CheckApkUpdate apkUpdate = new CheckApkUpdate(
										force_switch, tip, strings, down_url,
										add_time, content, title, handler);
								handler.post(new tipUpApk(apkUpdate, handler, versionName));
							}

						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}).start();

		}

	}

	/**
	 * Continuing sets RecSaveState to 1 and starting over sets it to 2, which update then handles.
	 * The dialog cannot be cancelled, so the state only leaves 0 through one of these buttons.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(XVal.context);
		builder.setMessage("系统检测到您上次游戏异常退出，是否接着上次的地方开始呢？");
		builder.setTitle("提示");
        builder.setPositiveButton("继续上次游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                	DRemberValue.RecSaveState = 1;
					TCAgent.onEvent(XVal.context, DRemberValue.gameName,"（有异常退出档）继续上次游戏");
			}
		});
		builder.setNegativeButton("我要重新开始", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                	DRemberValue.RecSaveState = 2;
				TCAgent.onEvent(XVal.context, DRemberValue.gameName,"（有异常退出档）重新开始游戏");
			}
        });
		builder.setCancelable(false).create().show();
	}

	/**
	 * Only statr is disposed; any exception from it is printed and ignored.
	 */
	public void dispose() {
		try {
			statr.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update() {

		// RecSaveState 0 means the resume choice is still open, so the scene does nothing this
		// frame.
		if (DRemberValue.RecSaveState != 0) {
			if (IsStart) {
				if (!XVal.isTV) {
					if (XInput.OnTouchDown) {
						dispose();
						IsStart = false;

					}
				} else if (XInput.OnTouchKey_1
						|| (XInput.OnTouchEnterKey)) {
					XInput.clearAllKey();
					dispose();
					IsStart = false;

				}
			} else if (DRemberValue.RecSaveState == 1) {
				// Loads the recovery save and deletes its file, so Init will not offer it again,
				// then enters the game scene; state 3 marks the choice as settled.
				DSaveFile.LoadData("homeSave");
				OWRFile.deleteDir(new File(DRemberValue.PathBase + "homeSave.oge"));
				DRemberValue.isRecSave = false;
				XVal.scene = new XSGame();
				DRemberValue.RecSaveState = 3;
			} else if (DRemberValue.RecSaveState == 2) {
				// Starting over only deletes the save and sets state 3. The scene stays, and the
				// next update takes the start-game or title branch.
				OWRFile.deleteDir(new File(DRemberValue.PathBase + "homeSave.oge"));
				DRemberValue.isRecSave = false;
				DRemberValue.RecSaveState = 3;
			} else if (XGameValue.data.System.SkipTitle) {
				// Message boxes are faded out before jumping to the start story; exceptions from
				// this step are ignored, so the jump still happens.
				try {
					for (CMessage mw : XGameValue.canvas.message) {
						mw.MsgboxFadeOut();
					}
				} catch (Exception e) {
				}
				XGameValue.logic
						.JumpStory(XGameValue.data.System.StartStoryId);
				XVal.scene = new XSGame();
			} else {
				XVal.scene = new XSTitle(true);
			}
		}

	}

}
