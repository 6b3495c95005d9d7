/*
 * Stores cached strings as files under CachePath and reads them back only while they are fresh.
 * Each write deletes any old file and stores the CacheVer integer followed by the string; each
 * read returns an empty string when the file is missing, older than its limit by modification
 * time, of another version (which is then deleted), or unreadable. Game info expires after
 * DOWN_CACHE_TIME, the channel and JSON caches after CACHE_TIME. ReadGameInfo and ReadOrgJson,
 * like their writers, use the same url + "_Cache" name, so either pair can read what the other
 * wrote.
 */
package main.box.DownGame;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

/**
 * 游戏列表的缓存管理单元
 * 
 */
public class GameRache {
	/**
	 * 缓存路径
	 */
	public static final String CachePath = DRemberValue.upPathBase
			+ "GameInfoCache/";
	/**
	 * 30 days in seconds: 2,592,000.
	 */
	public static final int CACHE_TIME = 60 * 60 * 24 * 30;
	/**
	 * 12 hours in seconds: 43,200.
	 */
	public static final int DOWN_CACHE_TIME = 60 * 60 * 12;

	/**
	 * 游戏缓存数据版本号
	 */
	public static int CacheVer = 0x0a;

	/**
	 * Shared mutable counter with a fixed default of zero.
	 */
	public static long cacheSize = 0l;
	
	public static String TAG = "GameRache";
	
	/**
	 * Creates the cache directory and any missing parents.
	 */
	public static void MakerDir() {
		File file = new File(CachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 检查是否有游戏内容缓存
	 */
	public static String ReadGameInfo(String url) {

		// url becomes part of the file name, so it has to be valid as a path segment.
		String FullPath = CachePath + url + "_Cache";
		/**
		 * 缓存检查
		 */
		try {

			File file = new File(FullPath);

			if (!file.exists()) {
				return "";
			} else {
				Date date = null;
				long miss = -1;
				int missInt = 0;
				long missTime = file.lastModified();
				date = new Date();
				miss = date.getTime();
				miss -= missTime;
				// Age in whole seconds since last modification: a file written 13 hours ago gives
				// 46,800, over the 12-hour limit, so it is a miss.
				missInt = (int) (miss / 1000);
				if (missInt > DOWN_CACHE_TIME) {
					// 缓存已过期
					return "";
				} else {

				}

				OWRFile Reader = new OWRFile(FullPath, false);
				// The version is read first; any other value counts as a stale format.
				if (Reader.read_int32() != CacheVer) {
					file.delete();
					return "";
				} else {
					return Reader.read_string();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String ReadOrgChanel() {

		String FullPath = CachePath + "chanel_Cache";
		/**
		 * 缓存检查
		 */
		try {

			File file = new File(FullPath);

			if (!file.exists()) {
				return "";
			} else {
				Date date = null;
				long miss = -1;
				int missInt = 0;
				long missTime = file.lastModified();
				date = new Date();
				miss = date.getTime();
				miss -= missTime;
				missInt = (int) (miss / 1000);
				// Uses the 30-day limit rather than the 12-hour one.
				if (missInt > CACHE_TIME) {
					// 缓存已过期
					return "";
				} else {

				}

				OWRFile Reader = new OWRFile(FullPath, false);
				if (Reader.read_int32() != CacheVer) {
					file.delete();
					return "";
				} else {
					return Reader.read_string();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String ReadOrgJson(String url) {

		String FullPath = CachePath + url + "_Cache";
		/**
		 * 缓存检查
		 */
		try {

			File file = new File(FullPath);

			if (!file.exists()) {
				return "";
			} else {
				Date date = null;
				long miss = -1;
				int missInt = 0;
				long missTime = file.lastModified();
				date = new Date();
				miss = date.getTime();
				miss -= missTime;
				missInt = (int) (miss / 1000);
				if (missInt > CACHE_TIME) {
					// 缓存已过期
					return "";
				} else {

				}

				OWRFile Reader = new OWRFile(FullPath, false);
				if (Reader.read_int32() != CacheVer) {
					file.delete();
					return "";
				} else {
					return Reader.read_string();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void WriteGameInfo(String url, String info) {

		String FullPath = CachePath + url + "_Cache";

		try {

			File file = new File(FullPath);

			// The old file is removed first so the new content replaces it completely.
			if (file.exists()) {
				file.delete();
			}

			ArrayList<Byte> w = new ArrayList<Byte>();

			// The version comes first so readers can reject files of another format before reading
			// the string.
			OWRFile.writeInt(CacheVer, w);

			// write base info
			OWRFile.writeString(info, w);
			
			OWRFile.writeFile(FullPath, w);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void WriteOrgChanel(String info) {

		String FullPath = CachePath + "chanel_Cache";

		try {

			File file = new File(FullPath);

			if (file.exists()) {
				file.delete();
			}

			ArrayList<Byte> w = new ArrayList<Byte>();

			OWRFile.writeInt(CacheVer, w);

			// write base info
			OWRFile.writeString(info, w);
			
			OWRFile.writeFile(FullPath, w);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void WriteOrgJson(String url, String info) {

		String FullPath = CachePath + url + "_Cache";

		try {

			File file = new File(FullPath);

			if (file.exists()) {
				file.delete();
			}

			ArrayList<Byte> w = new ArrayList<Byte>();

			OWRFile.writeInt(CacheVer, w);

			// write base info
			OWRFile.writeString(info, w);
			
			OWRFile.writeFile(FullPath, w);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
