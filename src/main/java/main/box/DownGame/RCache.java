/*
 * Two-level image cache: decoded bitmaps are kept in a static in-memory list keyed by URL, backed
 * by raw bytes stored in a folder on external storage. LoadBitmap checks memory first. On a miss,
 * ReadCache returns the file's bytes, or downloads them and writes them through WriteCache.
 * RemoveCache recycles the bitmaps and empties the in-memory list.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;

public class RCache {
	public static List<CahceBitmap> BitmapCache = new ArrayList<CahceBitmap>();// 当前缓存在内存中的图片
	public static String CachePath;
	static {
		CachePath = Environment.getExternalStorageDirectory() + "/AvgOrange_Cache/";
	}
	public static class CahceBitmap {
		public String key;
		public Bitmap bitmap;
		public CahceBitmap(String key, Bitmap bitmap) {
			this.key = key;
			this.bitmap = bitmap;
		}
		public void Remove() {
			if (bitmap == null)
				return;
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	/**
	 * Linear search by exact key; an entry whose bitmap was recycled is removed and null is
	 * returned so the caller reloads it, and the loop is left right after that removal.
	 */
	private static CahceBitmap FindCache(String url) {
		try {
			for (CahceBitmap cahceBitmap : BitmapCache) {
				if (cahceBitmap.key.equals(url)) {
					if (cahceBitmap.bitmap != null) {
						if (cahceBitmap.bitmap.isRecycled()) {
							cahceBitmap.bitmap = null;
							BitmapCache.remove(cahceBitmap);
							cahceBitmap = null;
						}
						return cahceBitmap;
					}
					return null;
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap LoadBitmap(String url) {
		CahceBitmap cahce = FindCache(url);
		Bitmap mBitmap;
		if (cahce == null) {
			byte[] data = ReadCache(url);
			if (data == null) {
				mBitmap = null;
			} else {
				mBitmap = OBitmap.LoadBitmap(data);
				cahce = new CahceBitmap(url, mBitmap);
				BitmapCache.add(cahce);
			}
		} else {
			mBitmap = cahce.bitmap;
		}
		return mBitmap;
	}

	public static byte[] ReadCache(String url) {
		// The file name is the URL with every / and : removed; for example, a:/b/c.png becomes
		// abc.png.
		String key = url.replace("/", "");
		key = key.replace(":", "");
		byte data[];
		File file = new File(CachePath + key);
		if (file.exists()) {
			OWRFile wrf = new OWRFile(CachePath + key, false);
			data = wrf.GetDataAll();
		} else {
			data = OWeb.DownFile(url);
			if (data != null) {
				WriteCache(key, data);
			} else {
				data = null;
			}
		}
		return data;
	}

	/**
	 *移除图片
	 */
	public static void RemoveCache() {
		try {
			for (int i = 0; i < BitmapCache.size(); i++) {
				if (BitmapCache.get(i).bitmap != null
						&& !BitmapCache.get(i).bitmap.isRecycled()) {
					BitmapCache.get(i).bitmap.recycle();
				}
				BitmapCache.get(i).bitmap = null;
				BitmapCache.get(i).bitmap = DRemberValue.LoadBitmap;
			}
			BitmapCache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void WriteCache(String key, byte[] data) {
		key = key.replace("/", "");
		File file = new File(CachePath);
		if (!file.exists()) {
			// mkdir creates only the last folder level, so the parent storage directory must
			// already exist.
			file.mkdir();
		}
		OWRFile.writeFile(CachePath + key, data);
	}

}
