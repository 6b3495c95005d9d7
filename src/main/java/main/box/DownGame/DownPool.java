/*
 * Downloads one game's resource files in parallel into a single packed data file and reports
 * progress through notifications and callbacks. startTask runs on its own thread: downMapFile
 * fetches the file map and prepares the data file, addRun queues one DownRun per file still marked
 * -1 on a fixed pool, and a one-second loop requeues failed files, reacts to network and pause
 * states, and calls downOver once IsFinish reports completion. Workers share the DDownFileList in
 * data; byte counts are updated under lock, and ReplaceData uses the lock monitor with fileLock so
 * only one worker writes the data file at a time. addDownTask must be called before startTask.
 */
package main.box.DownGame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.orange.org_player_new_alone123.MainActive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import main.box.data.DRemberValue;
import main.rbrs.OWRFile;

public class DownPool {

	public int MaxNum;
	/**
	 * Set while a worker is inside ReplaceData; other workers wait on lock until it is cleared.
	 */
	public boolean fileLock;
	/**
	 * Monitor object for fileLock and for updates to data.nowLength from worker threads.
	 */
	public byte[] lock;
	/**
	 * The one task this pool works on; addDownTask replaces it, so each pool serves a single task.
	 */
	public DDownFileList data;

	public interface onFinishDown {
		public void OnFinish(DDownFileList game);
	}

	/**
	 * Called from downOver with the finished task.
	 */
	public onFinishDown finishDown;

	public interface OnDownProgress {
		public void OnGet(DDownFileList game);
	}

	/**
	 * Called after each verified block is written, on the worker thread that wrote it.
	 */
	public OnDownProgress downProgress;

	public ExecutorService downService;

	public DownPool(int MaxNum) {
		this.MaxNum = MaxNum;
		// The pool size caps how many files download at once.
		downService = Executors.newFixedThreadPool(this.MaxNum);
		lock = new byte[1];
		lock[0] = 0;
	}

	public void SetDownProgress(OnDownProgress down) {
		downProgress = down;
	}

	public void SetFinishProgress(onFinishDown finish) {
		finishDown = finish;
	}

	public void addDownTask(DDownFileList gamedata) {
		data = gamedata;
	}

	public void disposeDownPool() {
		// shutdownNow interrupts running workers; clearing the field also ends the polling loop in
		// startTask, so addRun must not be called afterwards.
		downService.shutdownNow();
		downService = null;
	}

	public void addNewDownOverGame(DDownOverData data) {
		// contains relies on DDownOverData equality, so an equal record is added only once.
		if (!DRemberValue.DownGameList.contains(data)) {
			DRemberValue.DownGameList.add(data);
		}
	}

	/**
	 * 是否为移动网络
	 * 
	 * @return boolean
	 */
	public boolean IsMobileNet() {
		// With no active network getActiveNetworkInfo returns null; the resulting exception is
		// caught and the result stays false.
		boolean ret = false;
		ConnectivityManager manager = (ConnectivityManager) DRemberValue.BoxContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo interNetInfo = manager.getActiveNetworkInfo();
		try {
			if (interNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				ret = true;
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * 是否是WIFI
	 * 
	 * @return boolean
	 */
	public boolean isWifi() {
		// Returns true without checking anything when DRemberValue.inWifi is false; otherwise true
		// only when the Wi-Fi network is both connected and available.
		boolean ret = true;
		if (DRemberValue.inWifi) {
			ConnectivityManager connManager = (ConnectivityManager) DRemberValue.BoxContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!mWifi.isConnected() || !mWifi.isAvailable()) {
				ret = false;
			}
		}
		return ret;
	}

	public void downMapFile() {
		// Without a saved download log, retry every 200 ms until the file map downloads and
		// map.oge is written; type 1 then marks the task as running, which DownRun.run requires.
		if (!data.isDownLogExist) {
			do {
				try {
					UpdateNotification(data, -1);
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} while (!(data.DownFileMap() && makeGameDataFile(data)));
			data.type = 1;
		}
		// A new data file gets the 6-byte ORGMUL header followed by one zero block per file still
		// marked -1, appended in list order.
		if (!new File(data.gameDataName).exists()) {
			ArrayList<Byte> buf = new ArrayList<Byte>();
			OWRFile.writeMs("ORGMUL", buf);
			OWRFile.writeFile(data.gameDataName, buf);
			for (int i = 0; i < data.files.size(); i++) {
				if (data.files.get(i).type == -1) {
					byte[] newData = new byte[data.files.get(i).fileSize];
					OWRFile.WriteRes(data.gameDataName, newData);
				}
			}

		} else {
			// Reads the 6-byte header from the data file and checks it for "ORGMUL"; if missing,
			// the header is rewritten and zero blocks are appended for files still to download.
			byte[] isMul = OWRFile.ReadRes(data.gameDataName, 0, 6);
			String isFlag = new String(isMul);
			if (!isFlag.equals("ORGMUL")) {
				OWRFile.ReplaceRes(data.gameDataName, 0, "ORGMUL".getBytes());
				for (int i = 0; i < data.files.size(); i++) {
					if (data.files.get(i).type == -1) {
						byte[] newData = new byte[data.files.get(i).fileSize];

						OWRFile.WriteRes(data.gameDataName, newData);
					}
				}
			}
		}

		// Persists the task state once the data file is prepared.
		data.WriteDownFile();
	}

	private void UpdateNotification(DDownFileList data, int type) {
		String msg = "";
		// Maps a status code to the notification text: -1 preparing, 2 paused, 3 finished, 4
		// waiting for Wi-Fi, 5 deleted; any other code leaves it empty.
		if (type == -1) {
			msg = "正在准备连接服务器";
		} else if (type == 2) {
			msg = "暂停";
		} else if (type == 3) {
			msg = "下载完成";
		} else if (type == 4) {
			msg = "等待WIFI网络后自动继续下载";
		} else if (type == 5) {
			msg = "任务已经删除";
		}
		// Checks the task's own type, not the type argument, so a task of type 5 shows nothing.
		// Percent is nowLength over maxLength times 100, truncated: 512 of 2048 bytes gives 25.
		if (data.type != 5) {
			int setPc = (int) (data.nowLength * 1.0 / (data.maxLength * 1.0) * 100.0);
			MainActive.SShowNotification(data.gindex, data.title, setPc, msg, 0);
		}
	}

	private boolean makeGameDataFile(DDownFileList data) {
		try {
			ArrayList<Byte> buf = new ArrayList<Byte>();
			// map.oge layout: ORGRES tag, version, file count, then for each file its name, md5,
			// size and start offset in the data file.
			OWRFile.writeMs("ORGRES", buf);
			OWRFile.writeInt(data.ver, buf);
			int fileNum = data.files.size();
			OWRFile.writeInt(fileNum, buf);
			// 数据从 "ORGMUL" 头之后开始
			int nowPostion = 6;
			for (int i = 0; i < fileNum; i++) {
				OWRFile.writeString(data.files.get(i).fileName, buf);
				OWRFile.writeString(data.files.get(i).md5, buf);
				OWRFile.writeInt(data.files.get(i).fileSize, buf);
				OWRFile.writeInt(nowPostion, buf);
				data.files.get(i).startPos = nowPostion;
				// Offsets accumulate by size: sizes 100 and 250 give start offsets 6 and 106, and
				// the next file would start at 356.
				nowPostion += data.files.get(i).fileSize;
			}
			File file = new File(data.BasePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			OWRFile.writeFile(data.BasePath + "map.oge", buf);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String getFileMD5(byte[] bytes) {
		MessageDigest md5;
		String md5Str = null;
		if (bytes != null) {
			StringBuffer sbf = new StringBuffer("");
			try {
				md5 = MessageDigest.getInstance("MD5");
				md5.update(bytes, 0, bytes.length);
				byte[] btrs = md5.digest();
				// Each digest byte becomes two lowercase hex digits: a signed byte -1 is lifted to
				// 255 and printed as ff, and 10 is padded to 0a, giving 32 characters. A null
				// input returns null.
				for (int i = 0; i < btrs.length; i++) {
					int v = btrs[i];
					if (v < 0) {
						v = v + 256;
					}
					if (v < 16)
						sbf.append("0");
					sbf.append(Integer.toHexString(v));
				}
				md5Str = sbf.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return md5Str;

	}

	/**
	 * Worker for one entry of data.files; index selects the file, and a negative index makes run
	 * do nothing.
	 */
	public class DownRun implements Runnable {
		public DDownFileList data;
		public int index;

		public DownRun(DDownFileList data, int index) {
			this.data = data;
			this.index = index;
		}

		/**
		 * Only one worker at a time passes the fileLock wait. A block is written at the file's
		 * startPos when its MD5 matches the map entry case-insensitively, or when useCheckMD5 is
		 * false, and a failed write is retried every 30 ms. A mismatch sets type -1 so a later
		 * addRun queues the file again. Nothing is written once the task reports finished.
		 */
		public void ReplaceData(byte[] block, boolean useCheckMD5) {
			synchronized (lock) {

				while (fileLock) {
					try {
						lock.wait();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fileLock = true;
				if (data.IsFinish(true)) {

				} else {
					if (getFileMD5(block).toLowerCase()
							.equals(data.files.get(index).md5.toLowerCase())
							|| !useCheckMD5) {
						while (!OWRFile.ReplaceRes(data.gameDataName,
								data.files.get(index).startPos, block)) {
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// The speed is the bytes counted since the previous written block, not a
						// per-second rate.
						data.speed = OWRFile.FileSize(data.nowLength
								- data.afterlength)
								+ "/s";
						data.afterlength = data.nowLength;
						data.WriteDownFile();
						data.files.get(index).type = 1;// 下载完成
						int setPc = (int) (data.nowLength * 1.0 / (data.maxLength * 1.0) * 100.0);
						// Bytes of blocks that failed the check stay counted, so nowLength can
						// pass maxLength; it is clamped and the speed shown as zero.
						if (data.nowLength >= data.maxLength) {
							data.nowLength = data.maxLength;
							data.speed = "0b/s";
						}

						// downDes holds current size, total size and speed separated by //, after
						// a leading 1.
						data.downDes = "1" + OWRFile.FileSize(data.nowLength)
								+ "//" + OWRFile.FileSize(data.maxLength) + "//"
								+ data.speed;
						MainActive.SShowNotification(data.gindex, data.title, setPc, data.downDes, 1);
						if (downProgress != null) {
							downProgress.OnGet(data);
						}
					} else {
						// 不成功的情况
						data.files.get(index).type = -1;// 重新下载
					}
				}
				lock.notifyAll();
				fileLock = false;
			}

		}

		private void downRes(DDownFileList data) {
			try {

				// MulDownNextFile returns null when no connection is made; otherwise args[0] holds
				// the URLConnection.
				Object args[] = data.MulDownNextFile(data.files.get(index));
				if (args != null) {
					URLConnection conn = (URLConnection) args[0];
					int block = conn.getContentLength();
					// A negative content length means the server gave no size. Ordinary files give
					// up after 10 tries and are written as zeros, unchecked, so the task can finish; files
					// whose name holds "game.bin" or "font" are never zero-filled and retry
					// without limit.
					if (block < 0) {
						if (!data.files.get(index).fileName.contains("game.bin")
								&& !data.files.get(index).fileName.contains("font")) {
							if (data.files.get(index).downTimes >= 10) {
								// This zero fill also needs a mobile or Wi-Fi connection; without
								// one the file is requeued and its try count stays at 10 or more.
								if (isWifi() || IsMobileNet()) {
									byte[] newData = new byte[data.files
											.get(index).fileSize];
									for (int i = 0; i < data.files.get(index).fileSize; i++) {
										newData[i] = 0;
									}
									ReplaceData(newData, false);
								} else {
									data.files.get(index).type = -1;// 重新下载
								}

							} else {
								data.files.get(index).type = -1;// 重新下载
								data.files.get(index).downTimes++;
							}
						} else {
							data.files.get(index).type = -1;// 重新下载
							data.speed = "数据异常";
							MainActive.SShowNotification(data.gindex, data.title, 0, "很抱歉,游戏数据文件或者字体文件出错。", 1);
						}
					} else {
						System.out.println("下载正常的游戏文件");
						// A length over the map's size goes to the catch block, where it counts as
						// a failed try.
						if (block > data.files.get(index).fileSize) {
							throw new IOException("Content length " + block
									+ " exceeds file size "
									+ data.files.get(index).fileSize);
						}
						byte[] newData = new byte[block];
						byte[] b = new byte[1024];
						int newPos = 0;
						InputStream instream = conn.getInputStream();
						int count = 0;
						while ((count = instream.read(b)) != -1) {
							// Guards the array bound; if the stream ends early the tail stays zero
							// and the block still goes through the MD5 check in ReplaceData.
							if (count > newData.length - newPos) {
								throw new IOException("Received more data than content length " + block);
							}
							System.arraycopy(b, 0, newData, newPos, count);
							newPos += count;
							synchronized (lock) {
								// nowLength is shared by all workers, so it is updated under lock;
								// bytes count toward progress before the block is verified.
								data.nowLength += count;
							}
						}
						ReplaceData(newData, true);

					}

				} else {
					// No connection: the same retry rule as an exception, and here the zero fill
					// does not check the network.
					if (!data.files.get(index).fileName.contains("game.bin")
							&& !data.files.get(index).fileName.contains("font")) {
						if (data.files.get(index).downTimes >= 10) {
							// 不成功的情况

							byte[] newData = new byte[data.files.get(index).fileSize];
							for (int i = 0; i < data.files.get(index).fileSize; i++) {
								newData[i] = 0;
							}

							ReplaceData(newData, false);

						} else {
							data.files.get(index).type = -1;// 重新下载
							data.files.get(index).downTimes++;
						}
					} else {
						data.files.get(index).type = -1;// 重新下载
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

				// After an exception, any file other than game.bin or font counts a try; from the
				// 10th failure on its block is zero-filled unchecked, so one missing resource
				// cannot stall the task.
				if (!data.files.get(index).fileName.contains("game.bin")
						&& !data.files.get(index).fileName.contains("font")) {
					if (data.files.get(index).downTimes >= 10) {
						Log.d("DOWN", "KONG:" + e.toString());
						byte[] newData = new byte[data.files.get(index).fileSize];
						for (int i = 0; i < data.files.get(index).fileSize; i++) {
							newData[i] = 0;
						}

						ReplaceData(newData, false);

					} else {
						data.files.get(index).type = -1;// 重新下载
						data.files.get(index).downTimes++;
					}
				} else {
					data.files.get(index).type = -1;// 重新下载
				}
			}
		}

		@Override
		public void run() {
			System.out.println("DownPool.DownRun.run()");
			// Runs only while the task is in state 1, checked again after the 50 ms pause so a
			// pause or network wait set meanwhile stops the worker before it connects.
			if (index >= 0) {
				if (data.type != 1) {
					return;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (data.IsFinish(true)) {
					return;
				} else {
					if (data.type != 1) {
						return;
					}
					downRes(data);
				}
			}
		}

	}

	public void addRun() {
		// A file keeps -1 until its block is written, so calling this while workers run would
		// queue duplicates; startTask calls it again only when every queued task has completed.
		for (int i = 0; i < data.files.size(); i++) {
			if (data.files.get(i).type == -1) {
				downService.execute(new DownRun(data, i));
			}
		}
	}

	public void startTask() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// downMapFile blocks until the map exists and the data file is prepared, so
				// workers never start without start offsets.
				downMapFile();
				try {

					addRun();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (downService != null) {

					while (downService != null) {
						long completedTaskCount = ((ThreadPoolExecutor) downService)
								.getCompletedTaskCount();
						long taskCount = ((ThreadPoolExecutor) downService)
								.getTaskCount();
						long ActiveCount = ((ThreadPoolExecutor) downService)
								.getActiveCount();
						System.out.println("comp:" + completedTaskCount + ";ac:"
								+ ActiveCount + ";tolal:" + taskCount);
						// 所有文件都已下载完毕时结束
						if (data.IsFinish(true)) {
							downOver(data);
							return;
						}
						// All queued workers have ended; if files remain, those marked -1 are
						// queued again.
						if (completedTaskCount == taskCount) {

							if (!data.IsFinish(true) && data.type == 1) {
								// 任务执行完毕后尚未下载完成，将没有下载失败的任务重新添加
								System.out
										.println("任务执行完毕后尚未下载完成，将没有下载失败的任务重新添加");
								addRun();
							}
						}
						System.out.println("data.type" + data.type);

						// With DRemberValue.inWifi off, a task parked in state 3 resumes; with it
						// on and no Wi-Fi, the task is set to 3 and the wait message shown; state
						// 2 only refreshes the pause message. Workers that start while the type is
						// not 1 end without downloading, and the completed-count check queues them
						// again later.
						if (!DRemberValue.inWifi && data.type == 3) {
							// 如果非wifi继续开始
							data.type = 1;
						} else if (!isWifi() && DRemberValue.inWifi) {
							data.type = 3;
							UpdateNotification(data, 4);
						} else if (data.type == 2) {

							UpdateNotification(data, 2);
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}

			}
		}).start();
	}

	/**
	 * Stops the pool, then builds a DDownOverData record stamped with the current time, removes
	 * down.status, writes the game cache (a null gameData is caught and logged), moves the task
	 * from the active list to the finished list, calls finishDown and shows a 100% notification.
	 */
	public void downOver(DDownFileList data) {
		disposeDownPool();
		
		Date dt = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
		String time2 = time.format(dt);
		
		DDownOverData dd = new DDownOverData(data.title, data.msg,
				data.UserBitmap(), data.BasePath, data.GUID, data.ver,
				time2, data.gindex,data.maxLength);
		dd.WriteDownOverFile();
		dd.files = data.files;
		File statuslog = new File(data.BasePath + "down.status");
		statuslog.delete();
		dd.gameData = data.gameData;
		try {
			dd.gameData.writeGameCache();
		}catch(NullPointerException e){
			System.out.println("写入单个游戏缓存失败："+e.toString());
		}
		
		DRemberValue.dService.DownFileList.remove(data);
		addNewDownOverGame(dd);
		if (finishDown != null){
			finishDown.OnFinish(data);
		}
		 
		DRemberValue.dService.dwonMulControl.dwonList.remove(this);
		MainActive.SShowNotification(data.gindex, data.title, 100, "下载完成。",
				2);
	}
}
