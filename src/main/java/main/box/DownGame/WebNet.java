/*
 * Static flags and checks for the device's network connection; each check reads the active network
 * from ConnectivityManager and reports whether it is of the asked type and connected.
 */
package main.box.DownGame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class WebNet {
	public static boolean IsWifi;
	public static boolean IsMobile;
	public static String apiBase;
	public static boolean HaveWeb;

	public static boolean IsMobileNet(Context context) {
		boolean flag = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		// HaveWeb changes only when the active network is of this type; with no active network,
		// getType on null throws, and the exception is logged and false is returned with HaveWeb
		// unchanged.
		try {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
					flag = true;
					HaveWeb = true;
				} else
					HaveWeb = false;
			}
		} catch (Exception e) {
			Log.e("WEB", "MainActive:(Is2G  207 line)" + e.toString());
		}
		return flag;
	}

	public static boolean IsWIFI(Context context) {
		boolean flag = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		try {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				if (activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
					flag = true;
					HaveWeb = true;
				} else
					HaveWeb = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static void GetWebType() {

	}

}
