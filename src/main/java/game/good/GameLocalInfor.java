/*
 * Stores and reads strings by key in the shared preferences file "game_infor" through one lazily
 * created instance. Reading a missing key gives an empty string.
 */
package game.good;

import android.content.SharedPreferences;

import main.box.data.DRemberValue;

/** 游戏本地信息：按键保存的字符串 */
public class GameLocalInfor {
	private static GameLocalInfor infor;

	public static GameLocalInfor getInstance() {
		if (infor == null) {
			infor = new GameLocalInfor();
		}
		return infor;
	}

	/**
	 * Needs DRemberValue.BoxContext to be set before the first call.
	 */
	private SharedPreferences prefs() {
		return DRemberValue.BoxContext.getSharedPreferences("game_infor", 0);
	}

	public String GetGameInfor(String key) {
		return prefs().getString(key, "");
	}

	public void SetGameInfor(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
