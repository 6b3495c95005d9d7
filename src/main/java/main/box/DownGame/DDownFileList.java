/*
 * Tracks one game's download: its metadata, the DFileData records still to fetch, byte totals and
 * the local folder. It is built from a down.status file, from a fresh game entry whose file map
 * DownFileMap then fetches, or from a record stream in the Write layout. DownNextFile or
 * MulDownNextFile opens a connection for a record addressed by its MD5. FinishDown removes that
 * record and closes its stream, and IsFinish reports when nothing is pending. WriteDownFile and
 * REReadDownFile save and reload the state in the down.status layout, which, unlike Write, carries
 * BasePath and gameDataName.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;

public class DDownFileList {
	private String url;
	
	public String title;
	
	public String msg;
	
	public String bitmapPath;
	
	public String GUID;
	
	public int ver;

	public List<DFileData> files;

	public String BasePath;

	public int maxLength;
	
	/**
	 * Bytes counted as done. From down.status it is the sum of the type-1 record sizes; from the
	 * stream layout, maxLength minus the remaining sizes; for a fresh entry, the current length of
	 * game.oge.
	 */
	public int nowLength;
	
	public int afterlength;

	public int status=-1;

	public int maxFils;
	
	public int type=-1;					
	
	public String gameDataName;
	
	public int gindex;
	
	public DGameDataRe gameData;
	
	private Bitmap bitmap;
	
	public String speed="0B/s";
	
	public String downDes=" ";
	
	/**
	 * Shows only whether down.status existed at the last read; it is cleared again when reading
	 * throws.
	 */
	public boolean isDownLogExist;

	// 从下载记录文件读取
	public DDownFileList(String downfile) {
		try {
			if (!new File(downfile).exists()) {
				isDownLogExist = false;
			} else {
				isDownLogExist = true;
			}
			OWRFile file = new OWRFile(downfile, false);
			//读取数据
			url = file.read_string();
			title = file.read_string();
			msg = file.read_string();
			bitmapPath = file.read_string();
			GUID = file.read_string();
			gindex = file.read_int32();
			ver = file.read_int32();
			BasePath = file.read_string();
			gameDataName = file.read_string();
			maxLength = file.read_int32();
			nowLength = file.read_int32();
			type = file.read_int32();
			// Field order mirrors WriteDownFile: strings, gindex, ver, BasePath, gameDataName, the
			// two lengths, type, then the record count and the records.
			int fl = file.read_int32();
			files = new ArrayList<DFileData>();
			int nowL = 0;
			for (int i = 0; i < fl; i++) {
				DFileData f = new DFileData(file, true);
				files.add(f);
				if (f.type == 1) {
					nowL += f.fileSize;
				}
			}

			// 最大文件数标记
			int mark = file.read_int32();
			if (mark == 446289) {
				maxFils = file.read_int32();
			} else {
				// When the next int is not the marker 446289, the read position steps back four
				// bytes so that int stays unread and maxFils keeps its default of 0.
				file.m_rpos -= 4;
			}
			// The stored length is replaced by the sizes of records with type 1; records of 100
			// (type 1) and 250 (type -1) give 100.
			nowLength = nowL;
			this.afterlength = this.nowLength;
			GetGameIcon();
		} catch (Exception e) {
			e.printStackTrace();
			isDownLogExist = false;
		}
		// Built even after a failed read, from whatever lengths are set at that point, as "1", the
		// done size, the total size and the speed joined by "//".
		downDes = "1" + OWRFile.FileSize(nowLength) + "//" + OWRFile.FileSize(maxLength) + "//" + speed;
	}

	public DDownFileList(String GUID, String gv, String title, String msg,
			Bitmap bitmap, String bitmapPath, int gindex) {
		// A fresh entry's map is addressed under the resource base by GUID and version and ends in
		// Map.bin.
		url = DWebConfig.urlBaseres + "/web/" + GUID + "/"
				+ gv + "/Map.bin"; 
		this.GUID = GUID;
		this.gindex = gindex;
		gameData = new DGameDataRe();
		gameData.gindex = this.gindex;

		gameData.readGameCache();
		// gv must be a decimal integer string, or Integer.valueOf throws NumberFormatException out
		// of this constructor.
		ver = Integer.valueOf(gv);
		files = new ArrayList<DFileData>();
		this.title = title;
		this.msg = msg;
		this.bitmapPath = bitmapPath;
		if (bitmap != null) {
			this.bitmap = bitmap;
		}else{
			this.bitmap=DRemberValue.LoadBitmap;
		}
		// Each game has its own folder under upPathBase, named by gindex, and its package is
		// game.oge inside it.
		this.BasePath = DRemberValue.upPathBase + this.gindex + "/";
		this.gameDataName = BasePath + "game.oge";
		GetNowFile(this.gameDataName);
	}

	

	private void GetNowFile(String file) {
		try{
			// A partly written game.oge counts toward progress by its current length; a missing
			// file or a read error gives 0.
			if (new File(file).exists()) {
				nowLength = OWRFile.GetFileLen(file);
			}else{
				nowLength=0;
			}
		}catch(Exception e){
			e.printStackTrace();
			nowLength=0;
		}
		
	}

	public DDownFileList(OWRFile file) {
		//读取数据
		url = file.read_string();
		title = file.read_string();
		msg = file.read_string();
		this.bitmapPath = file.read_string();

		GUID = file.read_string();

		gindex = file.read_int32();

		this.ver = file.read_int32();
		this.maxLength = file.read_int32();
		// The stored done length is read only to advance the position; it is recomputed below.
		int aft = file.read_int32();
		type = file.read_int32();
		int fl = file.read_int32();
		files = new ArrayList<DFileData>();
		int nowL = 0;
		for (int i = 0; i < fl; i++) {
			DFileData f = new DFileData(file,false);
			files.add(f);
			nowL += f.fileSize;
		}

		//新功能 加入最大文件
		int mark = file.read_int32();
		if (mark == 446289) {
			maxFils = file.read_int32();
		} else {
			file.m_rpos -= 4;
		}
		// The records in the stream are the ones still pending, so done is the total minus their
		// sizes: maxLength 1000 with 300 remaining gives 700.
		nowLength = this.maxLength - nowL;
		this.afterlength=this.nowLength;
		this.bitmap=DRemberValue.LoadBitmap;
	}

	// 下载每个文件的MD5
	public boolean DownFileMap() {
		// Clearing first means a failed or empty map download returns false with no records, not
		// stale ones.
		files.clear();
		maxLength = 0;
		byte[] b = OWeb.DownFile(url);
		System.out.println("url:"+url);
		if (b != null) {
			OWRFile ff = new OWRFile(b);
			int fc = ff.read_int32();
			this.maxFils = fc;
			// The map holds a record count followed by that many records; maxLength sums their
			// sizes, so sizes 40 and 60 give 100.
			for (int i = 0; i < fc; i++) {
				DFileData md = new DFileData(ff, false);
				maxLength += md.fileSize;
				this.files.add(md);
			}
			Log.d("DOWN","start:");
			
			for(int i=0;i<fc;i++){
				this.files.get(i).disPlay(i);
			}
			Log.d("DOWN","end:");
			
		}

		if (files.size() > 0) {

			return true;

		} else {
			return false;
		}
	}

	// 获取下一个要下载文件的位置
	public int GetdownFileIndex() {
		// Type -1 marks a record not yet downloaded; the first such index is returned, or -1 when
		// none is left.
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).type == -1) {
				return i;
			}
		}

		return -1;

	}

	// 下一个文件的长度
	public int GetFileSizeNext() {
		// Reads record 0, not the GetdownFileIndex result, and throws IndexOutOfBoundsException on
		// an empty list.
		return files.get(0).fileSize;

	}

	// 下一个文件的名字
	public String GetFileNameNext() {
		return files.get(0).fileName;

	}

	

	// 获取第一个未经下载的文件的URL
	public Object[] DownNextFile() {
		int index = GetdownFileIndex();
		if (index != -1) {
			// The URL is the shared resource base, then the first two MD5 characters as a folder,
			// then the full MD5.
			DFileData ff = files.get(index);

			// 获取的是这样的
			String url = DWebConfig.urlBaseres + "/shareres/"
					+ ff.md5.substring(0, 2) + "/" + ff.md5;
			Log.d("DOWN", "下载文件url:" + url + " 文件名:" + ff.fileName);
			try {
				URLConnection urlc = new URL(url).openConnection();
				if (urlc == null) {
					Log.d("DOWN", "null");
					ff.type = -1;
					return null;
				} else {
					urlc.connect();
					// The caller must cast the result: index 0 holds the connected URLConnection
					// and index 1 the record. null means nothing is pending or the connection
					// failed.
					return new Object[] { urlc, ff };
				}
			} catch (Exception e) {
				Log.d("DOWN", "null");
				// On failure the record is set back to type -1, so GetdownFileIndex can return it
				// again.
				ff.type = -1;
				return null;
			}

		} else {
			return null;
		}
	}
	
	/**
	 * Same addressing as DownNextFile, but for a record the caller chooses; null input returns
	 * null.
	 */
	public Object[] MulDownNextFile(DFileData ff) {
		if (ff != null) {
			Log.d("DOWN", "md5:" + ff.md5);
			// 获取的是这样的
			String url = DWebConfig.urlBaseres + "/shareres/"
					+ ff.md5.substring(0, 2) + "/" + ff.md5;
			Log.d("DOWN", "下载文件url:" + url + " 文件名:" + ff.fileName);
			try {
				URLConnection urlc = new URL(url).openConnection();
				if (urlc == null) {
					Log.d("DOWN", "null");
					ff.type = -1;
					return null;
				} else {
					urlc.connect();
					return new Object[] { urlc, ff };
				}
			} catch (Exception e) {
				Log.d("DOWN", "null");
				ff.type = -1;
				return null;
			}

		} else {
			return null;
		}
	}

	// 完成下载整个文件
	public boolean FinishDown(InputStream urlc, DFileData ff) {
		// The record is removed before the stream is closed, so it leaves the list even when the
		// stream is null or close fails and false is returned.
		this.files.remove(ff);
		if (urlc != null) {
			try {
				urlc.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		} else {
			return false;
		}

	}

	// 判断整个文件是否下载完成
	public boolean IsFinish() {

		// True only for an empty list, that is, once every record has been removed through
		// FinishDown.
		if (files.size() > 0) {
			return false;
		} else {
			return true;
		}

	}
	
	// 判断整个文件是否下载完成
		public boolean IsFinish(boolean f) {
			// Unlike IsFinish(), a null or empty list gives false. Otherwise the result is f
			// unless some record still has type -1: IsFinish(true) with records of type 1 and 1 is
			// true, and with one at -1 is false.
			if(files!=null&&files.size()>0){
				for(int i=0;i<files.size();i++){
					if(files.get(i).type==-1){
						f=false;
					}
				}
				Log.d("DOWN","IsFinish:"+f);
				Log.d("DOWN","over:"+files.size());
			}else{
				f=false;
			}

			return f;

		}

	// 写入文件
	public void Write(List<Byte> b) {
		// This layout is read back by the OWRFile constructor. It has no BasePath or gameDataName,
		// nowLength lands in the slot read there as aft, and type is always written as 2.
		OWRFile.writeString(url, b);
		OWRFile.writeString(title, b);
		OWRFile.writeString(msg, b);
		OWRFile.writeString(bitmapPath, b);
		OWRFile.writeString(GUID, b);
		OWRFile.writeInt(gindex, b);
		OWRFile.writeInt(ver, b);
		OWRFile.writeInt(maxLength, b);
		OWRFile.writeInt(nowLength, b);
		// 类型
		OWRFile.writeInt(2, b);
		// 写入文件列表
		OWRFile.writeInt(files.size(), b);
		for (int i = 0; i < files.size(); i++) {
			files.get(i).Write(b,false);
		}
		// 最大文件数标记
		OWRFile.writeInt(446289, b);
		OWRFile.writeInt(maxFils, b);
	}

	public void WriteDownFile() {
		List<Byte> b = new ArrayList<Byte>();
		// This layout is read by the path constructor and by REReadDownFile; records are written
		// with the flag true to match their DFileData(file, true) reads.
		OWRFile.writeString(url, b);
		OWRFile.writeString(title, b);
		OWRFile.writeString(msg, b);
		OWRFile.writeString(bitmapPath, b);
		OWRFile.writeString(GUID, b);
		OWRFile.writeInt(gindex, b);
		OWRFile.writeInt(ver, b);
		OWRFile.writeString(BasePath,b);
		OWRFile.writeString(gameDataName, b);
		OWRFile.writeInt(maxLength, b);
		OWRFile.writeInt(nowLength, b);
		// 类型
		OWRFile.writeInt(2, b);
		// 写入文件列表
		OWRFile.writeInt(files.size(), b);
		for (int i = 0; i < files.size(); i++) {
			files.get(i).Write(b,true);
		}
		// 最大文件数标记
		OWRFile.writeInt(446289, b);
		OWRFile.writeInt(maxFils, b);
		// The record list and marker are written a second time; the readers shown stop after the
		// first maxFils and never reach this copy.
		for (int i = 0; i < files.size(); i++) {
			files.get(i).Write(b,true);
		}
		// 最大文件数标记
		OWRFile.writeInt(446289, b);
		OWRFile.writeInt(maxFils, b);
		File ff=new File(this.BasePath);
		// The folder is created if needed, so writeFile has a place for down.status.
		if(!ff.exists()){
			ff.mkdirs();
		}
		
		OWRFile.writeFile(BasePath+"down.status",b);
	}

	// 读取游戏图标
	public void GetGameIcon() {
		// Existence is checked on the name with a trailing 0, the same name the icon is saved
		// under below.
		String path = this.BasePath + "gameIcon.png";
		File ff = new File(path + "0");
		if (ff.exists()) {
			
			bitmap = OBitmap.LoadBitamp(path);
		} else {
			bitmap=DRemberValue.LoadBitmap;
		}
		// A reference comparison: only the placeholder object itself triggers the cache load and
		// save. If the cache has no bytes, the placeholder is what gets saved.
		if(bitmap==DRemberValue.LoadBitmap){
			LoadBitmap();
			OBitmap.saveBmp(path + "0",bitmap,Bitmap.CompressFormat.PNG);
		}
	}

	public void LoadBitmap() {
		byte[] bitmapData = RCache.ReadCache(this.bitmapPath);
		if (bitmapData != null) {
			bitmap = OBitmap.LoadBitmap(bitmapData);
		}
	}

	public void GetGameData() {
		if (this.gindex != -1) {

		}
	}


	public Bitmap UserBitmap() {
		// Callers get the placeholder instead of a null or recycled bitmap.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = DRemberValue.LoadBitmap;
		}
		return bitmap;
	}
	
	public boolean REReadDownFile(){
		// Reloads this object from down.status in the WriteDownFile layout. It returns false when
		// the file is missing or any read throws, and fields read before a failure keep their new
		// values.
		String downfile=BasePath + "down.status";
		try{
			if (new File(downfile).exists()) {
				
				isDownLogExist=true;
				OWRFile file=new OWRFile(downfile,false);
				//读取数据
				url = file.read_string();
				title = file.read_string();
				msg = file.read_string();
				bitmapPath = file.read_string();
				GUID = file.read_string();
				gindex = file.read_int32();
				ver = file.read_int32();
				
				BasePath = file.read_string();
				gameDataName = file.read_string();
				maxLength = file.read_int32();
				int aft = file.read_int32();
				type = file.read_int32();
				// The stored type is read to keep the position, then set to 2.
				type=2;
				int fl = file.read_int32();
				files = new ArrayList<DFileData>();
				int nowL = 0;
				for (int i = 0; i < fl; i++) {
					DFileData f = new DFileData(file,true);
					files.add(f);
					if(f.type==1){
						nowL += f.fileSize;
					}
				}

				//新功能 加入最大文件
				int mark = file.read_int32();
				if (mark == 446289) {
					maxFils = file.read_int32();
				} else {
					file.m_rpos -= 4;
				}
				// As in the path constructor, done bytes count only records of type 1.
				nowLength = nowL;
				this.afterlength=this.nowLength;
				GetGameIcon();
			}else{
				isDownLogExist=false;
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			isDownLogExist=false;
			return false;
		}
		return true;
	}
}
