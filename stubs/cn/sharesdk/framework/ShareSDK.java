// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): no network. A share goes to a local
// outbox under the app's files folder (see Platform.share).
package cn.sharesdk.framework;

import android.content.Context;

import java.io.File;

public class ShareSDK {
	static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	/** The outbox folder: one file per share. */
	public static File outbox() {
		return new File(context.getFilesDir(), "share_outbox");
	}
}
