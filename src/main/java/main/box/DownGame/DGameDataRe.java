/*
 * Holds one game's listing data, filled from constructor arguments, from a JSON object or from a
 * binary cache file, and tracks a cover bitmap that falls back to the shared
 * DRemberValue.LoadBitmap placeholder. writeGameCache writes a CacheVer header followed by
 * WriteCache's fields to CachePath plus gindex plus "_GameCache". readGameCache checks that file's
 * age and header before handing the stream to ReadCache, so both sides must keep the same field
 * order. The bitmap methods return to the placeholder whenever the held image is null, recycled or
 * cleared.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

import org.json.JSONObject;

public class DGameDataRe {
	public String userName = "", gameName, msg, guid;
	public int ver, price, entergame;
	public String picPath, picPathBig;
	private Bitmap bitmap;
	public int gindex;
	public int wordNum;
	public int size;
	
	public DGameDataRe(String userName, String gameName, String msg,
			String guid, int ver, String picpathBig,String picPath, int gindex, int price,
			int entergame, int wordNum, int size) {
		// nextInt(5) yields 0 to 4, so maxLines lands between 2 and 6; updateTimeLine is not set
		// by this constructor and stays 0.
		maxLines = new Random().nextInt(5)+2;
		this.userName = userName;
		this.gameName = gameName;
		this.msg = msg;
		this.guid = guid;
		this.ver = ver;
		this.picPathBig=picpathBig;
		this.picPath = picPath;
		this.gindex = gindex;
		this.price = price;
		this.entergame = entergame;
		this.wordNum = wordNum;
		this.size = size;
		this.bitmap=DRemberValue.LoadBitmap;
	}
	
	/**
	 * Sets only gameName and gindex, from the "gname" and "gindex" keys; every other field keeps
	 * its default, including maxLines at 1 and a null bitmap. A missing "gname" prints the stack
	 * trace and leaves gindex unset as well.
	 */
	public DGameDataRe(JSONObject json) {
		try {
			this.gameName=json.getString("gname");
			this.gindex=json.getInt("gindex");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys are read in order, so a missing or mistyped key stops the assignments there: earlier
	 * fields keep their values, later ones stay at defaults, and the error is only logged.
	 * picPathBig always gets the "!640x360" suffix on the "title" value, while picPath gets it
	 * only when LoadBigPic is true and "!230x130" otherwise.
	 */
	public DGameDataRe(JSONObject json,boolean LoadBigPic) {
		try {
			maxLines = new Random().nextInt(5)+2;
			this.userName=json.getString("author_name");
			this.gameName=json.getString("name");
			this.msg=json.getString("description");
			this.guid = json.getString("guid");
			this.ver = json.getInt("version");
			this.picPathBig =json.getString("title")+"!640x360";
			this.picPath =json.getString("title")+(LoadBigPic?"!640x360":"!230x130");
			this.gindex = json.getInt("gindex");
			this.price = json.getInt("price");
			this.updateTimeLine=json.getInt("update_time");
			this.entergame = json.getInt("entergame");
			this.wordNum = json.getInt("word_num");
			this.size = json.getInt("size");
			this.bitmap=DRemberValue.LoadBitmap;
		} catch (Exception e) {
			Log.e("WEB", e.toString());
		}
	}
	
	public void ClearBitmap(){
		DisposeBitmap();
		this.bitmap=DRemberValue.LoadBitmap;
	}
	
	/**
	 * Both branches end on the placeholder; only a live, unrecycled image also clears imageShowed,
	 * and a bitmap that already is the placeholder is left untouched.
	 */
	public void DisposeBitmap(){
		if(this.bitmap!=DRemberValue.LoadBitmap){
			if(this.bitmap!=null&&!this.bitmap.isRecycled()){
				this.imageShowed=false;
				this.bitmap=DRemberValue.LoadBitmap;
			}else{
				this.bitmap=null;
				this.bitmap=DRemberValue.LoadBitmap;
			}
		}
	}
	
	/**
	 * Offline (HaveWeb false) no reload is tried; online a placeholder, null or recycled image
	 * triggers LoadBitmap, which here only reassigns the placeholder, so the result is always the
	 * held image or the placeholder.
	 */
	public Bitmap GetBitmap(){
		if(!DRemberValue.HaveWeb){
			return UseBitmap();
		}else{
			if(this.bitmap==DRemberValue.LoadBitmap||this.bitmap==null||this.bitmap.isRecycled()){
				LoadBitmap();
			}
			return UseBitmap();
		}
	}
	
	public void LoadBitmap(){
		this.bitmap=DRemberValue.LoadBitmap;
	}
	
	public Bitmap UseBitmap(){
		if(this.bitmap==null||this.bitmap.isRecycled()){
			this.bitmap=DRemberValue.LoadBitmap;
		}
		return this.bitmap;
	}
	
	/**
	 * Calls UseBitmap and GetBitmap, so printing an instance can replace a null or recycled bitmap
	 * with the placeholder.
	 */
	public String toString() {
		return "DGameDataRe [userName=" + userName + ", gameName=" + gameName
				+ ", msg=" + msg + ", guid=" + guid + ", ver=" + ver
				+ ", picPath=" + picPath + ", picPathBig=" + picPathBig
				+ ", bitmap=" + bitmap + ", gindex=" + gindex + ", price="
				+ price + ", entergame=" + entergame + ", wordNum=" + wordNum
				+ ", size=" + size + ", updateTimeLine=" + updateTimeLine
				+ ", maxLines=" + maxLines + ", imageShowed=" + imageShowed
				+ ", isEdit=" + isEdit
				+ ", UseBitmap()=" + UseBitmap() + ", GetBitmap()="
				+ GetBitmap() + ", getClass()=" + getClass() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

	public DGameDataRe() {
		super();
	}
	
	/**
	 * Reads fields in exactly the order WriteCache writes them; the stream must already be past
	 * the CacheVer header that readGameCache consumes.
	 */
	public void ReadCache(OWRFile file) {
		maxLines = new Random().nextInt(5)+2;
		this.userName = file.read_string();
		this.gameName = file.read_string();
		this.msg = file.read_string();
		this.guid = file.read_string();
		this.ver = file.read_int32();
		this.picPathBig=file.read_string();
		this.picPath = file.read_string();
		this.gindex = file.read_int32();
		this.price = file.read_int32();
		this.updateTimeLine=file.read_int32();
		this.entergame = file.read_int32();
		this.wordNum = file.read_int32();
		this.size = file.read_int32();
		
	}

	public void WriteCache(List<Byte> bytelist) {
		OWRFile.writeString(this.userName, bytelist);
		OWRFile.writeString(this.gameName, bytelist);
		OWRFile.writeString(this.msg, bytelist);
		OWRFile.writeString(this.guid, bytelist);
		OWRFile.writeInt(this.ver,bytelist);
		OWRFile.writeString(this.picPathBig, bytelist);
		OWRFile.writeString(this.picPath, bytelist);
		OWRFile.writeInt(this.gindex,bytelist);
		OWRFile.writeInt(this.price,bytelist);
		OWRFile.writeInt(this.updateTimeLine,bytelist);
		OWRFile.writeInt(this.entergame,bytelist);
		OWRFile.writeInt(this.wordNum,bytelist);
		OWRFile.writeInt(this.size,bytelist);
	}

	/**
	 * Returns true only when a cache file for this gindex exists, is no older than 43200 seconds
	 * and starts with the current CacheVer; any read error also yields false.
	 */
	public boolean readGameCache() {
		String path = GameRache.CachePath + this.gindex + "_GameCache";
		try {
			File fa = new File(path);
			if (fa.exists()) {
				long preTime = fa.lastModified();
				long curTime = new Date().getTime();
				long time = curTime - preTime;
				// For example a file last modified 50000 seconds ago fails the age check and is
				// left on disk, while a version mismatch below deletes the file.
				int disTime = (int) (time / 1000);
				// the cache is valid for 12 hours
				if (disTime > 12 * 60 * 60) {
					return false;
				}
				OWRFile file = new OWRFile(path, false);
				int ver = file.read_int32();
				if (ver != GameRache.CacheVer) {
					fa.delete();
					return false;
				}
				ReadCache(file);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Replaces any existing cache file with the CacheVer header plus WriteCache's fields, the
	 * layout readGameCache expects; failures are only printed.
	 */
	public void writeGameCache() {
		String path = GameRache.CachePath + this.gindex + "_GameCache";
		try {
			File fa = new File(path);
			if (fa.exists()) {
				fa.delete();
			}
			List<Byte> bytelist = new ArrayList<Byte>();
			OWRFile.writeInt(GameRache.CacheVer, bytelist);
			WriteCache(bytelist);
			OWRFile.writeFile(path, bytelist);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	
	
	/**
	 * These initializers run before any constructor body, so the random maxLines set by the
	 * constructors, or later by ReadCache, overrides the 1 below.
	 */
	public boolean imageShowed=false;
	public boolean isEdit=false;
	public int updateTimeLine=0;
	//是否可换行
	public int maxLines=1;
}
