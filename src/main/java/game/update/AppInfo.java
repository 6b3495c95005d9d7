/*
 * Reports whether package main.opalyer is installed; any exception from the lookup gives false.
 */
package game.update;

import android.content.Context;

public class AppInfo {
	/** 盒子应用(main.opalyer)是否已安装 */
	public static boolean getBox(Context context) {
		try {
			context.getPackageManager().getPackageInfo("main.opalyer", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
