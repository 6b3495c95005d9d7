/*
 * Offers a download dialog. Init draws a dimmed panel, a message and two buttons with ChongZhi's
 * helpers. update returns to XSGame on back or cancel. On download it starts
 * DownloadApp.downloadapk on a new thread and returns at once.
 */
package game.scene.newAlone;

import android.os.Handler;
import android.os.Looper;

import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;
import game.update.DownloadApp;

/**
 * 
 *<br><br>*<b>类型</b>：场景<br> 
 *<b>作用:</b>没有安装星河乐园客户端时，提供下载<br>
 */
public class DownBox extends SBase {
	private XSprite back, text;
	private XButton down, cancel;

	@Override
	public void Init() {
		back = new XSprite(XVal.GWidth, XVal.GHeight, new XColor(30, 30, 40, 230));
		back.setZ(10001);
		text = ChongZhi.label("还没有安装星河乐园客户端，是否下载？", 80, 160, 10002);
		down = ChongZhi.button("下载", 200, 300, 240);
		cancel = ChongZhi.button("返回", 520, 300, 240);
	}

	@Override
	public void dispose() {
		back.dispose();
		text.dispose();
		down.dispose();
		cancel.dispose();
	}

	private void cmdClose() {
		dispose();
		XVal.scene = new XSGame();
	}

	@Override
	public void update() {
		if (XInput.BackButton || cancel.isClick()) {
			XInput.BackButton = false;
			cmdClose();
		} else if (down.isClick()) {
			// A handler on the main looper, so the downloader's messages arrive on the UI thread.
			final DownloadApp app = new DownloadApp(XVal.context, new Handler(Looper.getMainLooper()));
			new Thread(new Runnable() {
				public void run() {
					app.downloadapk();
				}
			}).start();
			// The scene closes without waiting for the download thread.
			cmdClose();
		}
	}
}
