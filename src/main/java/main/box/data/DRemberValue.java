/*
 * Holds app-wide static state: the box context, paths, game identity, download lists, update info,
 * flower count, goods and menu switches. BoxInit must run after BoxContext is set; it fills in the
 * paths, ids, menu texts and goods list. The Read methods then scan the game folders under
 * upPathBase into DownGameList and the download service's list, so both must exist first.
 * FindGameForGuid prefers the local cache and falls back to the network.
 */
package main.box.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.orange.org_player_new_alone83480.normal.R;

import game.update.MyDownLoadTextTip;
import game.update.UpdateForAlone;
import game.update.Upinfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.alipay.Aplipayinfo;
import main.box.DownGame.DDownFileList;
import main.box.DownGame.DDownOverData;
import main.box.DownGame.DGameDataAll;
import main.box.DownGame.DownService;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全局记录的数值：路径、游戏信息、下载列表、菜单开关等
 */
public class DRemberValue {
	public static Context BoxContext;
	// 游戏数据路径，都以"/"结尾
	public static String upPathBase;
	/**
	 * Built as upPathBase plus gindex plus a slash; for example, gindex 123 gives
	 * ".../avgorangenewaloneflower/123/".
	 */
	public static String PathBase;
	public static String gindex;
	public static String guid;
	public static String gameName;
	public static DGameSource source;
	// false：由MainActive把资源包复制到PathBase后读取
	public static boolean sourceFromAssets = false;
	public static Map<String, String> dirHash = new HashMap<String, String>();
	public static Map<String, String> fileHash = new HashMap<String, String>();
	public static DDeviceInfor device;
	public static DownService dService;
	public static Bitmap LoadBitmap;
	public static List<DDownOverData> DownGameList;
	// 1大包 2从assets复制 3中包
	public static int type = 2;
	public static int ver;
	public static int packSizeType;
	public static String upServerAction;
	public static String TD_APP_ID;
	public static String TD_CHANNEL_ID;
	public static String apkname;
	public static String isTV;
	public static int gameSuatus = -1;
	public static boolean HaveWeb;
	public static boolean inWifi;
	public static int needUp;
	public static boolean isWIFIAutoUp;
	public static boolean ishaveUp;
	public static List<Upinfo> listInfo;
	public static UpdateForAlone alone;
	public static MyDownLoadTextTip.onTextChangeListener listener;
	public static String laString;
	public static boolean gameDataLack;
	// 异常退出存档：0等待选择 1继续 2重新开始 3正常
	public static int RecSaveState;
	public static boolean isRecSave;
	public static boolean issave;
	// 鲜花
	public static int Folwers;
	public static boolean isClear;
	// 鲜花文件的签名密钥，不在程序中生成
	public static String key;
	/**
	 * Starts as an empty list, so isEmpty checks work even before BoxInit runs.
	 */
	public static List<OldGood> goods_old = new ArrayList<OldGood>();
	public static Aplipayinfo aplipayinfo;
	public static String apliayChannel;
	// 游戏内扩展菜单
	public static boolean shouOrgMenu;
	public static String[] org_menu_te;
	public static int updateMenu, rechMenu, shareMenu, moreMenu, makeMenu, retMenu;
	public static boolean showTan;
	public static int isnewtask;
	public static int TagIndex;
	public static boolean IsGameList;

	/** 商店物品（assets/goods/goods.json） */
	public static class OldGood {
		public boolean isOpen;
		public int flowers;
		public String goodTps;
		public String payPrice;
	}

	/**
	 * Needs BoxContext set first; every path and resource lookup here goes through it.
	 */
	public static void BoxInit() {
		gindex = BoxContext.getString(R.string.org_gindex);
		gameName = BoxContext.getString(R.string.app_name);
		upPathBase = Environment.getExternalStorageDirectory().getPath() + "/avgorangenewaloneflower/";
		PathBase = upPathBase + gindex + "/";
		// mkdirs throws nothing; it returns false when the folder exists or cannot be made.
		new File(PathBase).mkdirs();
		upServerAction = BoxContext.getPackageName() + ".upServer";
		apkname = BoxContext.getPackageName();
		TD_APP_ID = "TD_APP_ID_PLACEHOLDER";
		TD_CHANNEL_ID = "alone";
		LoadBitmap = BitmapFactory.decodeResource(BoxContext.getResources(), R.drawable.ic_launcher);
		DownGameList = Collections.synchronizedList(new ArrayList<DDownOverData>());
		aplipayinfo = new Aplipayinfo();
		apliayChannel = "0";
		shouOrgMenu = true;
		org_menu_te = new String[] { "更新", "充值", "分享", "更多", "制作", "退出" };
		// The chained assignment sets all six menu switches to 1.
		updateMenu = rechMenu = shareMenu = moreMenu = makeMenu = retMenu = 1;
		goods_old = ReadGoods();
	}

	/**
	 * Any failure while opening or parsing stops the loop and returns the goods read so far,
	 * possibly none.
	 */
	private static List<OldGood> ReadGoods() {
		List<OldGood> list = new ArrayList<OldGood>();
		try {
			InputStream is = BoxContext.getAssets().open("goods/goods.json");
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			JSONArray arr = new JSONArray(new String(b, "UTF-8"));
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				OldGood g = new OldGood();
				// The opt getters give false, 0 or an empty string when a key is missing.
				g.isOpen = o.optBoolean("isOpen");
				g.flowers = o.optInt("flowers");
				g.goodTps = o.optString("goodTps");
				g.payPrice = o.optString("payPrice");
				list.add(g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void setSouce() {
		source = new DGameSource(PathBase);
	}

	public static void MakerGameList() {
		new File(upPathBase).mkdirs();
		// Replaces the list, dropping any entries read before.
		DownGameList = Collections.synchronizedList(new ArrayList<DDownOverData>());
	}

	/** 读取已经下载完成的游戏（各游戏目录下的game.in） */
	public static void ReadNewDownOverList() {
		// Only subfolders that contain game.in are added; plain files are skipped by GameDirs.
		for (File dir : GameDirs()) {
			if (new File(dir, "game.in").exists())
				DownGameList.add(new DDownOverData(dir.getPath() + "/game.in"));
		}
	}

	/** 读取正在下载的游戏（各游戏目录下的down.status） */
	public static void ReadNewDownList() {
		for (File dir : GameDirs()) {
			File status = new File(dir, "down.status");
			// dService must already be bound here, since its list is used directly.
			if (status.exists())
				dService.DownFileList.add(new DDownFileList(status.getPath()));
		}
	}

	private static List<File> GameDirs() {
		List<File> dirs = new ArrayList<File>();
		// listFiles gives null when the folder is missing or unreadable; then the result is an
		// empty list.
		File[] all = new File(upPathBase).listFiles();
		if (all != null)
			for (File f : all)
				if (f.isDirectory())
					dirs.add(f);
		return dirs;
	}

	/** 先读本地缓存，没有时联网获取游戏信息 */
	public static DGameDataAll FindGameForGuid(String gindex, int type) {
		DGameDataAll data = new DGameDataAll();
		// gindex must be numeric: Integer.valueOf throws here, outside the try.
		if (data.ReadCache(Integer.valueOf(gindex)))
			return data;
		String json = OWeb.GetUrl("http://www.games.example/interapi/indiePack/v1/serial/get_game_info?gindex="
				+ gindex + "&client_type=2&pack_type=1");
		// Any exception while parsing the response returns null.
		try {
			return new DGameDataAll(new JSONObject(json), true);
		} catch (Exception e) {
			return null;
		}
	}

	/** 游戏目录中的资源文件是否存在 */
	public static boolean gameFileExist(String path) {
		// Both map.oge and game.oge must exist; path must end with a slash.
		return new File(path + "map.oge").exists() && new File(path + "game.oge").exists();
	}

	/** 增量：服务器包大小减去本地已有的game.oge大小 */
	public static long getZengliang(int size) {
		// For example, size 5000 with a local game.oge of 1200 gives 3800; a local file larger
		// than size gives 0.
		long local = PathBase == null ? 0 : OWRFile.GetFileLen(PathBase + "game.oge");
		return Math.max(0, size - local);
	}
}
