/*
 * Holds one game's catalogue information, parsed from either of two JSON shapes, and caches it in
 * a per-gindex binary file under "GameInfoCache". WriteCache(List) and ReadCache(OWRFile) read and
 * write the same fields in the same order, so any change to one must be made in the other.
 * ReadCache(int) treats a cache file older than seven days as missing and reports false, so the
 * caller refetches.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import es7xa.rt.XVal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWRFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGameDataAll {
	public String minMsg;// 描述
	public String gameName;
	public int width;// 游戏->宽度
	public int height;// 游戏->高度
	public String userName;// 游戏->制作者
	public String msg;// 游戏->说明（预留
	public String guid;// 游戏->guid
	public int ver;// 游戏->版本
	public String picPathBig;// 游戏->图片
	public String picPath;
	public String[] bigPicList;
	public int gindex;// 游戏->游戏示特有id号
	public int userId;// 游戏->用户id
	public int price;
	public String status;
	public int entergame;
	public int wordNum;
	public int size;
	public int completeFlag;
	public int buyTime;
	public int gameFlowerCon;
	public int scoreNum;
	public float score;

	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int.
	 */
	private final int CACHE_TIME = 7 * 24 * 60 * 60 * 1000;

	public String updateTime;

	/**
	 * -1 until the full JSON constructor or the cache supplies the "new" value.
	 */
	public int isNew = -1;

	public boolean imageShowed = false;

	/**
	 * Fills only the index, guid, name and version; gindex comes from a string, so a missing or
	 * non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public DGameDataAll(JSONObject result, boolean isSaveVer) throws JSONException {
		JSONObject jsonObject = result.getJSONObject("data").getJSONObject("game_info");	//得到游戏信息
		gindex = Integer.valueOf(jsonObject.optString("gindex"));
		guid = jsonObject.optString("guid");
		gameName = jsonObject.optString("gname");
		ver = jsonObject.optInt("version");
		msg = "";
		picPath = "";
		if(isSaveVer) {
			// With isSaveVer, the version is also stored in preferences under "dabver".
			SPUtils.put(XVal.context, "dabver", ver);	//保存版本
		}
	}

	/**
	 * Any exception is only logged, so fields after the failing key keep their defaults, and
	 * fields read before it keep their values.
	 */
	public DGameDataAll(JSONObject jsonObject) {
		try {
			Random random = new Random();
			width = jsonObject.getInt("width");// 宽度
			height = jsonObject.getInt("height");// 高度
			userName = jsonObject.getString("author_name");// 制作者
			gameName = jsonObject.getString("name");// 游戏名
			msg = jsonObject.getString("description");// 说明（预留）
			guid = jsonObject.getString("guid");// guid
			ver = jsonObject.getInt("version");// 版本
			picPathBig = jsonObject.getString("title") + "!640x360";// 大图
			picPath = jsonObject.getString("title") + "!230x130";

			gindex = jsonObject.getInt("gindex");// 游戏索引号
			userId = jsonObject.getInt("author_uid");// 用户id
			price = jsonObject.getInt("price");// 价格
			// update_time is in seconds and is multiplied by 1000 to get milliseconds for Date.
			long GameTime = Long.parseLong(jsonObject
					.getInt("update_time") + "") * 1000;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String datetime = sdf.format(new java.util.Date(GameTime));

			updateTime = datetime;
			minMsg = jsonObject.getString("hot_description");
			status = jsonObject.getString("status");
			// The score is sent times ten; for example, 87 becomes 8.7.
			score = (float) (jsonObject.getInt("score") / 10.0);
			scoreNum = jsonObject.getInt("score_num");
			entergame = jsonObject.getInt("entergame");
			wordNum = jsonObject.getInt("word_num");

			size = jsonObject.getInt("size");

			isNew = jsonObject.getInt("new");

			JSONArray bigPic = jsonObject.getJSONArray("thumbs");

			this.bigPicList = new String[bigPic.length()];
			for (int i = 0; i < bigPic.length(); i++) {
				this.bigPicList[i] = bigPic.getString(i) + "!640x360";
			}
			// A single thumb with nothing before the size suffix means there are no pictures, so
			// the list is emptied.
			if (this.bigPicList.length == 1
					&& this.bigPicList[0].equals("!640x360")) {
				this.bigPicList = new String[0];
			}

			completeFlag = jsonObject.getInt("complete_flag");
			buyTime = jsonObject.getInt("buy_time");
			gameFlowerCon = jsonObject.getInt("flower_unlock");
		} catch (Exception e) {
			Log.e("WEB", e.toString());
		}

	}

	/**
	 * Sets gindex first so the cache path is known; the age check uses the file's last-modified
	 * time against CACHE_TIME.
	 */
	public Boolean ReadCache(int gindex) {
		this.gindex = gindex;

		final String cachePath = DRemberValue.upPathBase + "/GameInfoCache/"
				+ gindex + ".UCache";
		File file = new File(cachePath);
		if (!file.exists()) {
			return false;
		}

		long modifiedTime = file.lastModified();
		Date date = new Date();
		long nowTime = date.getTime();
		if (nowTime - modifiedTime > CACHE_TIME) {
			return false;
		}

		try {
			OWRFile owrFile = new OWRFile(cachePath, false);
			ReadCache(owrFile);
			owrFile.close_read();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void WriteCache() {
		final String cachePath = DRemberValue.upPathBase + "/GameInfoCache/"
				+ gindex + ".UCache";

		File file = new File(DRemberValue.upPathBase + "/GameInfoCache/");
		if (!file.exists()) {
			// mkdir creates only the last directory level, so upPathBase must already exist.
			file.mkdir();
		}

		ArrayList<Byte> bytes = new ArrayList<Byte>();
		WriteCache(bytes);
		OWRFile.writeFile(cachePath, bytes);
	}

	/**
	 * bigPicList must be non-null here because its length is written first; the score is stored as
	 * text and parsed back with Float.valueOf.
	 */
	public void WriteCache(List<Byte> bytes) {
		OWRFile.writeInt(width, bytes);
		OWRFile.writeInt(height, bytes);
		OWRFile.writeString(userName, bytes);
		OWRFile.writeString(gameName, bytes);
		OWRFile.writeString(msg, bytes);
		OWRFile.writeString(guid, bytes);
		OWRFile.writeInt(ver, bytes);
		OWRFile.writeString(picPathBig, bytes);
		OWRFile.writeString(picPath, bytes);
		OWRFile.writeInt(gindex, bytes);
		OWRFile.writeInt(userId, bytes);
		OWRFile.writeInt(price, bytes);
		OWRFile.writeString(updateTime, bytes);
		OWRFile.writeString(minMsg, bytes);
		OWRFile.writeString(status, bytes);
		OWRFile.writeString(String.valueOf(score), bytes);
		OWRFile.writeInt(scoreNum, bytes);
		OWRFile.writeInt(entergame, bytes);
		OWRFile.writeInt(wordNum, bytes);
		OWRFile.writeInt(size, bytes);
		OWRFile.writeInt(isNew, bytes);
		int bigPicListCount = bigPicList.length;
		OWRFile.writeInt(bigPicListCount, bytes);
		for (int i = 0; i < bigPicListCount; i++) {
			OWRFile.writeString(bigPicList[i], bytes);
		}
		OWRFile.writeInt(completeFlag, bytes);
		OWRFile.writeInt(buyTime, bytes);
		OWRFile.writeInt(gameFlowerCon, bytes);

	}

	public void ReadCache(OWRFile owrFile) {
		width = owrFile.read_int32();
		height = owrFile.read_int32();
		userName = owrFile.read_string();
		gameName = owrFile.read_string();
		msg = owrFile.read_string();
		guid = owrFile.read_string();
		ver = owrFile.read_int32();
		picPathBig = owrFile.read_string();
		picPath = owrFile.read_string();
		gindex = owrFile.read_int32();
		userId = owrFile.read_int32();
		price = owrFile.read_int32();
		updateTime = owrFile.read_string();
		minMsg = owrFile.read_string();
		status = owrFile.read_string();
		score = Float.valueOf(owrFile.read_string());
		scoreNum = owrFile.read_int32();
		entergame = owrFile.read_int32();
		wordNum = owrFile.read_int32();
		size = owrFile.read_int32();
		isNew = owrFile.read_int32();
		int bigPicListCount = owrFile.read_int32();
		bigPicList = new String[bigPicListCount];
		for (int i = 0; i < bigPicListCount; i++) {
			bigPicList[i] = owrFile.read_string();
		}
		completeFlag = owrFile.read_int32();
		buyTime = owrFile.read_int32();
		gameFlowerCon = owrFile.read_int32();
	}

	public DGameDataAll() {
	}

	/**
	 * Always returns null.
	 */
	public Bitmap UseBitmap() {

		return null;
	}

}
