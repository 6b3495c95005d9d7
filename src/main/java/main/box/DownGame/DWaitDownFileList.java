/*
 * Represents one game waiting in the download queue, stored as its own file whose path the full
 * constructor builds from upPathBase, "downtaskqueue/" and the guid plus ".oge". write emits the
 * "dotask" marker and then the fields in a fixed order, and read accepts a file only when that
 * marker matches, restoring the fields and the path. The cover bitmap is loaded from RCache on
 * demand and otherwise falls back to the shared placeholder.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class DWaitDownFileList {

	public String guid;
	public String ver;
	public String title;
	public String msg;
	
	public Bitmap bitmap;
	public String picPath;
	public int gindex;
	
	public String addTime;//加入时间
	/**
	 * Stays -1 for an instance built with the no-argument constructor until read restores the
	 * stored value; the full constructor sets 1.
	 */
	public int status = -1;
	public Bitmap GetBitmap() {
		if (!DRemberValue.HaveWeb) {
			return UseBitmap();
		} else {
			if (this.bitmap == DRemberValue.LoadBitmap
					|| this.bitmap == null
					|| this.bitmap.isRecycled()) {
				LoadBitmap();
			}
			return UseBitmap();
		}
	}

	/**
	 * Sets the placeholder first so it remains if RCache returns null for picPath.
	 */
	public void LoadBitmap() {
		this.bitmap = DRemberValue.LoadBitmap;
		Bitmap bit = RCache.LoadBitmap(this.picPath);
		if (bit == null) {
			this.bitmap = DRemberValue.LoadBitmap;
		} else {
			this.bitmap = bit;
		}
	}

	public Bitmap UseBitmap() {
		if (this.bitmap == null || this.bitmap.isRecycled()) {
			this.bitmap = DRemberValue.LoadBitmap;
		}
		return this.bitmap;
	}

	public void ClearBitmap() {
		DisposeBitmap();
		this.bitmap = DRemberValue.LoadBitmap;
	}

	public void DisposeBitmap() {
		if (this.bitmap != DRemberValue.LoadBitmap) {
			if (this.bitmap != null && !this.bitmap.isRecycled()) {
				this.bitmap = DRemberValue.LoadBitmap;
			} else {
				this.bitmap = null;
				this.bitmap = DRemberValue.LoadBitmap;
			}
		}
	}
	public boolean isDelete=false;
	public String path;
	public static final String childFile="downtaskqueue/";
	public static final String MS="dotask";
	/**
	 * path must already be set, by the full constructor or a successful read; fields are written
	 * in the same order read consumes them after the marker.
	 */
	public void write(){
		List<Byte> bytelist = new ArrayList<Byte>();
		OWRFile.writeMs(MS, bytelist);
		OWRFile.writeString(this.guid, bytelist);
		OWRFile.writeString(this.ver, bytelist);
		OWRFile.writeString(this.title, bytelist);
		OWRFile.writeString(this.msg, bytelist);
		OWRFile.writeString(this.picPath, bytelist);
		OWRFile.writeInt(this.gindex, bytelist);
		OWRFile.writeString(this.addTime, bytelist);
		OWRFile.writeInt(status, bytelist);
		Log.d("WEB", "path"+path);
		OWRFile.writeFile(path, bytelist);
	}
	
	public void delete(){
		File fa=new File(path);
		if(fa.exists())
			fa.delete();
	}
	
	/**
	 * path is recorded only when the marker matches, so a rejected or unreadable file leaves this
	 * instance's path unchanged.
	 */
	public boolean read(String path){
		try {
			OWRFile file=new OWRFile(path, false);
			String ms=file.readMs();
			if(ms.equals(MS)){
				this.path=path;
				this.guid= file.read_string();
				this.ver= file.read_string();
				this.title= file.read_string();
				this.msg= file.read_string();
				this.picPath= file.read_string();
				this.gindex= file.read_int32();
				this.addTime= file.read_string();
				this.status=file.read_int32();
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public DWaitDownFileList() {
		super();
	}
	
	public DWaitDownFileList(String guid, String ver, String title,
			String msg, Bitmap bitmap, String picPath,int gindex) {
		super();
		this.guid = guid;
		this.ver = ver;
		this.title = title;
		this.msg = msg;
		this.bitmap = bitmap;
		this.picPath = picPath;
		this.gindex = gindex;
		this.isDelete=false;
		Date dateNow = new Date();
		// addTime is kept as formatted text with a two-digit year and is never parsed back.
		addTime=new SimpleDateFormat("yy-MM-dd HH:mm:ss",Locale.CHINA).format(dateNow);
		status=1;
		path=DRemberValue.upPathBase+childFile+guid+".oge";
	}

}
