/*
 * Parses a server config JSON into static fields that other code reads: the first three appInfo
 * slots from app_infos, the API and resource bases and the logout flag.
 */
package main.box.DownGame;

import org.json.JSONException;
import org.json.JSONObject;

public class DWebConfig {

	public static String orgConfigJonsString = "";
	public static String[] appInfo;
	public static String apiBase;
	public static String urlBaseres;
	public static boolean enableLogout;

	/**
	 * Returns "" on success and "out" on a JSON error or out-of-memory; the raw config is stored
	 * before parsing, so it is kept even when parsing fails.
	 */
	public static String Init(String config) {
		try {
			orgConfigJonsString = config;
			JSONObject leveljson = new JSONObject(config);
			JSONObject appJson = leveljson.getJSONObject("app_infos");
			int cont = appJson.length();
			appInfo = new String[cont];
			appInfo[0] = appJson.getString("ver");
			appInfo[1] = appJson.getString("url");
			appInfo[2] = appJson.getString("url2");
			apiBase = leveljson.getString("api_base");
			urlBaseres = leveljson.getString("url_baseres");
			enableLogout = leveljson.getBoolean("enable_logout");
			return "";
		} catch (JSONException e) {
			return "out";
		} catch (OutOfMemoryError e) {
			return "out";
		}
	}
}
