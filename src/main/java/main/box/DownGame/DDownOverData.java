/*
 * Keeps the on-disk record of one downloaded game (title, description, install directory, guid,
 * version, index, size and times) and rebuilds it from a saved record, from given values or from
 * defaults. Loading from a record also restores the icon, counts the directory's ".jpg0" files,
 * reads the resource map "map.oge" into a list plus a lowercase-name lookup, and reloads the last
 * open time from "ot.in". WriteDownOverFile writes "game.in" in the same field order that the
 * record constructor and ReadDownOverFile read it. UpdateGame runs a daemon thread that fetches
 * the new map, matches entries by md5 against the current list, writes a merged map, queues a
 * download of only the new bytes and then calls one of the two listeners.
 */
package main.box.DownGame;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import main.box.data.DFileData;
import main.box.data.DRemberValue;
import main.flower.SendFlower;
import main.rbrs.OBitmap;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;

public class DDownOverData {

	public String title;
	public String msg;
	public Bitmap image;
	public boolean isNew;
	/**
	 * Only GetGameUpDateSign sets this to true; every constructor starts it false.
	 */
	public boolean isNeedUpdate = false;

	public interface onStartDownData {
		public void OnDown();
	}

	/**
	 * Called from the update thread after a merged download has been queued.
	 */
	public onStartDownData startDownData;
	/**
	 * Called from the update thread when the update adds no bytes to download.
	 */
	public onFailUpdate faliUpDate;
	public void SetDownData(onStartDownData startDownData) {
		this.startDownData = startDownData;
	}

	public interface onFailUpdate {
		public void OnDo();
	}

	public void SetFailUpdate(onFailUpdate faliUpDate) {
		this.faliUpDate = faliUpDate;
	}

	public String path;
	public String guid;
	public int ver;

	/**
	 * Number of entries in the game directory whose names end in ".jpg0", counted by
	 * GetLoadingCount.
	 */
	public int lcount = 0;
	public int gindex;


	public DGameDataRe gameData;
	public int gameSize;

	/**
	 * Same entries as files, keyed by lowercase file name; if two names differ only in case, the
	 * later one wins.
	 */
	public HashMap<String, DFileData> resFiles;

	public List<DFileData> files;

    /**
     * "0" marks an unknown open time; readOpenTime falls back to it when "ot.in" is missing or
     * unreadable.
     */
    public String LGameTime = "0";
    public String finishDownTime = "";

    /**
     * Stamps the current time as "yyyy-MM-dd_HH:mm:ss" with the locale fixed, so the text does not
     * vary by device, and writes it to "ot.in" on a new thread so the caller never waits for file
     * I/O.
     */
    public void getGameOpenTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
        String Ntime=sdf.format(date);

        LGameTime = Ntime;

        new Thread(new Runnable() {
            @Override
            public void run() {
                writeOpenTime();
            }
        }).start();
    }

    /**
     * The single string written here is what readOpenTime reads back.
     */
    private void writeOpenTime(){
        ArrayList<Byte> files = new ArrayList<Byte>();
        OWRFile.writeString(LGameTime, files);
        OWRFile.writeFile(path + "ot.in", files);
    }

    public int gameFlowerCon = 0;

	private void DisPlay(List<DFileData> files) {
		for (int i = 0; i < files.size(); i++) {
			Log.d("UPDATE", "文件名:" + files.get(i).fileName + "_md5:"
					+ files.get(i).md5 + "_type" + files.get(i).type + "_start:"
					+ files.get(i).startPos);
		}

	}

	/**
	 * The reads must follow the exact order WriteDownOverFile writes: header, title, msg, path,
	 * guid, ver, gindex, open time, size, finish time.
	 */
	public DDownOverData(String path) {
		OWRFile owrFile = new OWRFile(path, false);
		owrFile.readMs();
		title = owrFile.read_string();
		msg = owrFile.read_string();
		this.path = owrFile.read_string();
		guid = owrFile.read_string();
		ver = owrFile.read_int32();

		gindex = owrFile.read_int32();

		// gindex is copied in before readGameCache, so the cache lookup uses this game's index.
		gameData = new DGameDataRe();

		gameData.gindex = gindex;
		gameData.readGameCache();

        // This value is overwritten later by readOpenTime, so the open time actually comes from
        // "ot.in", or "0" if that file is absent.
        LGameTime = owrFile.read_string();

        gameSize = owrFile.read_int32();
        finishDownTime = owrFile.read_string();
		owrFile.close_read();

		String imgpath = this.path + "gameIcon.png";

		// Existence is checked on the stored name with the "0" suffix, while the loader is given
		// the name without it.
		File file = new File(imgpath + "0");
		if (file.exists()) {
			image = OBitmap.LoadBitampAllPath(imgpath, null);
		} else {
			image = DRemberValue.LoadBitmap;
		}

		GetLoadingCount();

		// Needs "map.oge" in this.path; this also sets ver from the map and builds resFiles.
		GetAllFiles();

		readOpenTime();

		isNew = true;
		isNeedUpdate = false;
	}

	/**
	 * Builds an entry from known values; gindex comes from "g.in" (-1 if that file is absent), and
	 * files and resFiles stay null until GetAllFiles runs.
	 */
	public DDownOverData(String title, String msg, Bitmap image, String path,
			String guid, int ver) {
		this.title = title;
		this.msg = msg;
		this.image = image;
		this.path = path;
		this.guid = guid;
		this.ver = ver;

		ReadGindex();

		GetLoadingCount();

		isNew = false;
		isNeedUpdate = false;
	}

    public DDownOverData(String title, String msg, Bitmap image, String path,
                         String guid, int ver, String LGameTime, int gameIndex, int gameSize) {
        this.title = title;
        this.msg = msg;
        this.image = image;
        this.path = path;
        this.guid = guid;
        this.ver = ver;
        this.gindex = gameIndex;
        this.gameSize = gameSize;
        isNew = true;
        this.LGameTime = LGameTime;
        // The finish time starts out equal to the open time passed in.
        this.finishDownTime = LGameTime;
        isNeedUpdate = false;
    }

	/**
	 * Fills in defaults for the game currently in use: placeholder icon, global name and index,
	 * open time "0" and finish time "1".
	 */
	public DDownOverData(String guid, int ver, int gameSize, String gameDir) {
		this.image = DRemberValue.LoadBitmap;
		this.title = DRemberValue.gameName;
		this.msg = "";
		this.path = gameDir;
		this.guid = guid;
		this.ver = ver;
		this.gindex = XGameValue.GameGindex;
		this.gameSize = gameSize;
		isNew = true;
		LGameTime = "0";
        finishDownTime = "1";
		isNeedUpdate = false;
	}

	/**
	 * Writes one int to "g.in", in the form ReadGindex reads back.
	 */
	public void WriteGindex() {
		ArrayList<Byte> files = new ArrayList<Byte>();
		OWRFile.writeInt(gindex, files);

		OWRFile.writeFile(path + "g.in", files);
	}

    public void readOpenTime() {
        try {
            File file = new File(path + "ot.in");
            if (!file.exists()) {
                LGameTime = "0";
                return;
            }
            OWRFile owrFile = new OWRFile(path + "ot.in", false);
            LGameTime = owrFile.read_string();
            owrFile.close_read();
        } catch (Exception e) {
            LGameTime = "0";
            e.printStackTrace();
        }
    }

    /**
     * Returns the int stored after an "orgflw" header; returns -1 when the file is missing, the
     * header differs or reading throws.
     */
    public int readFlowersCon() {
        String flowerFilePath = path + "fc.in";
        File flowerCon = new File(flowerFilePath);
        if (!flowerCon.exists()) {
            return -1;
        }


        int flowersCon = -1;
        try {
            OWRFile owrFile = new OWRFile(flowerFilePath, true);
            String headFlag = owrFile.readMs();
            if (headFlag.equals("orgflw")) {
                flowersCon = owrFile.read_int32();
                owrFile.close_read();
            } else {
                flowersCon = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flowersCon = -1;
        }

        return flowersCon;
    }

	/**
	 * Also pushes the index into gameData when it exists; a missing file or any read error leaves
	 * gindex at -1.
	 */
	public void ReadGindex() {
		try {
			File file = new File(path + "g.in");
			if (!file.exists()) {
				gindex = -1;
				return;
			}

			OWRFile owrFile = new OWRFile(path + "g.in", false);

			gindex = owrFile.read_int32();
			owrFile.close_read();

			if (gameData != null) {
				gameData.gindex = gindex;
			}

		} catch (Exception e) {
			gindex = -1;
			e.printStackTrace();
		}

	}

	/**
	 * Runs only when cache data exists and the icon is still the shared placeholder, compared by
	 * reference; it then replaces the icon and rewrites "gameIcon.png0".
	 */
	public void GetGameIcon() {
		if (gameData == null) {
			return;
		} else if (image != DRemberValue.LoadBitmap) {

			return;
		}

		gameData.LoadBitmap();

		this.image = gameData.UseBitmap();

		String imgpath = this.path + "gameIcon.png";

		File file = new File(imgpath + "0");
		if (file.exists()) {
			file.delete();
		}

		OBitmap.saveBmp(imgpath + "0", image, Bitmap.CompressFormat.PNG);
	}

	public void GetGameData() {
		// -1 means no index was found, so there is no cache data to load.
		if (gindex == -1) {
			return;
		}

		try {
			gameData.LoadBitmap();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Only ever raises the flag; for example, a local ver of 3 against a cached ver of 5 sets it,
	 * while equal versions leave it unchanged.
	 */
	public void GetGameUpDateSign() {
		if (gameData == null) {
			return;
		}

		if (ver < gameData.ver) {
			isNeedUpdate = true;
		}
	}

	public void GetLoadingCount() {
		lcount = 0;

		// path is joined directly to the child names below, so it is expected to end with a
		// separator.
		if (path.equals("")) {
			return;
		}

		File file = new File(path);

		if (!file.exists()) {
			return;
		}

		String[] pics = file.list();

		for (int i = 0; i < pics.length; i++) {
			String str = path + pics[i];
			File pabs = new File(str);

			if (pabs.exists()) {
				if (pabs.getAbsolutePath().endsWith(".jpg0")) {
					lcount++;
				}
			}
		}

	}

	/**
	 * An empty map is returned when files has not been loaded yet.
	 */
	public void GetHashRes() {
		resFiles = new HashMap<String, DFileData>();

		if (files == null) {
			return;
		}

		for (int i = 0; i < files.size(); i++) {
			resFiles.put(files.get(i).fileName.toLowerCase(), files.get(i));
		}
	}

	/**
	 * Map layout: header, version (which overwrites ver), count, then for each file its name, md5
	 * and two ints, in the order MakeNewMap writes fileName, md5, fileSize and startPos.
	 */
	public void GetAllFiles() {
		files = new ArrayList<DFileData>();

		OWRFile owrFile = new OWRFile(path + "map.oge", false);

		owrFile.readMs();

		ver = owrFile.read_int32();
		int fileCount = owrFile.read_int32();

		for (int i = 0; i < fileCount; i++) {
			DFileData data = new DFileData(owrFile.read_string(),
					owrFile.read_string(), owrFile.read_int32(), 1,
					owrFile.read_int32());
			files.add(data);
		}

		GetHashRes();
	}

	/**
	 * The checking thread is a daemon, so it does not keep the process alive.
	 */
	public void UpdateGame(DGameDataAll data) {
		DDownFileList dupdate = new DDownFileList(data.guid, data.ver + "",
				data.gameName, data.msg, this.image, data.picPath, data.gindex);

		updateCheck upCheck = new updateCheck(dupdate);
		Thread thread = new Thread(upCheck);

		thread.setDaemon(true);
		thread.start();
	}

	class updateCheck implements Runnable {
		private DDownFileList dupdate;

		public updateCheck(DDownFileList dupdate) {
			this.dupdate = dupdate;
		}

		@Override
		public void run() {
			// The new map must be downloaded before anything else; on failure the thread ends and
			// neither listener is called.
			boolean isMap = dupdate.DownFileMap();

			if (isMap) {
				dupdate.GetGameData();
			} else {
				System.out.println("down map faile");
				return;
			}

			gameData.LoadBitmap();

			int len, addLen;

			Log.d("UPDATE", "更新后");

			// New resource bytes are appended after the end of the existing "game.oge", so its
			// length is the base offset.
			len = GetOldGameResLen(dupdate);

			addLen = ChangeMapFile(dupdate, len);

			// addLen is 0 when "game.oge" is missing or every new entry matches an old md5; in
			// that case the fail listener runs instead.
			if (addLen != 0) {
				Log.d("UPDATE", "合成版");
				MakeNewMap(dupdate);

				Log.d("UPDATE", "len:" + len);
				Log.d("UPDATE", "addLen:" + addLen);

				// The download resumes at the old end: with len 1000 and addLen 350, it runs from
				// 1000 to 1350.
				dupdate.maxLength = len + addLen;
				dupdate.nowLength = len;
				dupdate.afterlength = len;
				dupdate.type = 1;
				dupdate.isDownLogExist = true;

				// The finished-game record is removed so the game is no longer loaded as a
				// finished download while the update runs.
				File orfile = new File(path + "game.in");
				if (orfile.exists()) {
					orfile.delete();
				}

				DRemberValue.dService.dwonMulControl.AddDownTask(dupdate, false);
				RmoveOverDataList(dupdate);

				if (startDownData != null) {
					startDownData.OnDown();
				}
			} else {
				if (faliUpDate != null) {
					faliUpDate.OnDo();
				}
			}

		}

		private void RmoveOverDataList(DDownFileList dupdate) {
			for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
				if (DRemberValue.DownGameList.get(i).gindex == dupdate.gindex) {
					DRemberValue.DownGameList.remove(i);
				}

			}

		}

		/**
		 * Example: with len 1000, an entry whose md5 is already at start 200 keeps start 200 and
		 * gets type 1; new entries of size 300 and 50 get starts 1000 and 1300 and type -1, so the
		 * method returns 350.
		 */
		private int ChangeMapFile(DDownFileList dupdate, int len) {
			int addLen = 0;
			if (len == 0) {
				return 0;
			}

			for (int i = 0; i < dupdate.files.size(); i++) {
				int pos = FilesContain(files, dupdate.files.get(i));
				if (pos == -1) {
					dupdate.files.get(i).type = -1;
					dupdate.files.get(i).startPos = len;
					len += dupdate.files.get(i).fileSize;
					addLen += dupdate.files.get(i).fileSize;
				} else {
					dupdate.files.get(i).type = 1;
					dupdate.files.get(i).startPos = files.get(pos).startPos;
				}
			}

			return addLen;
		}

		/**
		 * Writes the merged map under the "ORGRES" header to dupdate.BasePath, creating that
		 * directory first if needed.
		 */
		private void MakeNewMap(DDownFileList dupdate) {
			String owrPath = path + "map.oge";

			File owrfile = new File(owrPath);

			if (owrfile.exists()) {
				owrfile.delete();
			}

			ArrayList<Byte> files = new ArrayList<Byte>();
			OWRFile.writeMs("ORGRES", files);

			OWRFile.writeInt(dupdate.ver, files);
			int fileCount = dupdate.files.size();
			OWRFile.writeInt(fileCount, files);

			for (int i = 0; i < fileCount; i++) {
				OWRFile.writeString(dupdate.files.get(i).fileName, files);
				OWRFile.writeString(dupdate.files.get(i).md5, files);
				OWRFile.writeInt(dupdate.files.get(i).fileSize, files);
				OWRFile.writeInt(dupdate.files.get(i).startPos, files);
			}

			File file = new File(dupdate.BasePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			OWRFile.writeFile(dupdate.BasePath + "map.oge", files);
		}

		/**
		 * Returns 0 when "game.oge" is missing or when reading its length throws.
		 */
		private int GetOldGameResLen(DDownFileList dupdate) {
			int len = 0;
			try {
				String srcPath = dupdate.BasePath + "game.oge";

				File file = new File(srcPath);

				if (!file.exists()) {
					return 0;
				}
				len = OWRFile.GetFileLen(srcPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return len;
		}

		/**
		 * Compares md5 values ignoring case and returns the index of the last match, or -1 if none
		 * matches.
		 */
		private int FilesContain(List<DFileData> files, DFileData dFileData) {
			int pos = -1;
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).md5.toLowerCase().equals(
						dFileData.md5.toLowerCase())) {
					pos = i;
				}
			}
			return pos;
		}
	}

	/**
	 * Uses the same field order as the record constructor, but the directory read from the record
	 * is used only to find the icon; the map and open time come from the current path field.
	 */
	public void ReadDownOverFile(String path) {
		OWRFile owrFile = new OWRFile(path, false);
		owrFile.readMs();
		title = owrFile.read_string();
		msg = owrFile.read_string();
		String gameDir = owrFile.read_string();
		guid = owrFile.read_string();
		ver = owrFile.read_int32();

		gindex = owrFile.read_int32();
		LGameTime = owrFile.read_string();

		gameSize = owrFile.read_int32();
        finishDownTime = owrFile.read_string();
		owrFile.close_read();

		String imgpath = gameDir + "gameIcon.png";

		File file = new File(imgpath + "0");
		if (file.exists()) {
			image = OBitmap.LoadBitampAllPath(imgpath, null);
		} else {
			image = DRemberValue.LoadBitmap;
		}

		GetAllFiles();

		readOpenTime();
	}


	/**
	 * The header depends on SendFlower.GetIsOldGame; the fields follow in the order the readers
	 * expect.
	 */
	public void WriteDownOverFile() {
		ArrayList<Byte> files = new ArrayList<Byte>();

		if (SendFlower.GetIsOldGame(path)) {
			OWRFile.writeMs("ORGDAT", files);
		} else {
			OWRFile.writeMs("ORGFAT", files);
		}

		OWRFile.writeString(title, files);
		OWRFile.writeString(msg, files);
		OWRFile.writeString(path, files);

		OWRFile.writeString(guid, files);
		OWRFile.writeInt(ver, files);

		OWRFile.writeInt(gindex, files);

		OWRFile.writeString(LGameTime, files);
		OWRFile.writeInt(gameSize, files);

        OWRFile.writeString(finishDownTime, files);

		OWRFile.writeFile(path + "game.in", files);

		String imgpath = path + "gameIcon.png0";

        // Writes "ot.in" too, so readOpenTime restores the same open time later.
        writeOpenTime();

		// The shared placeholder icon is never saved to disk.
		if (image != DRemberValue.LoadBitmap) {
			OBitmap.saveALLPathBmp(imgpath, image, Bitmap.CompressFormat.PNG);
		}

	}

}
