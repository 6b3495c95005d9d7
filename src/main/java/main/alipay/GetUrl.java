/*
 * Runs MyUtils.getURlByServer on a new thread and tells the handler the outcome: what 3002 when it
 * returns 0, otherwise 404.
 */
package main.alipay;

import android.os.Handler;

import main.zhangyue.MyUtils;

public class GetUrl {
	public static void getUrl(final Handler mhandler) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (MyUtils.getURlByServer()==0)
					mhandler.sendEmptyMessage(3002);
				else
					mhandler.sendEmptyMessage(404);

			}
		}).start();
	}

}
