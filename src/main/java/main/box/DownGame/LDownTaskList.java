/*
 * Keeps a single shared, in-memory queue of download tasks and mirrors each task to its own file
 * under the downtaskqueue folder of the upload base path. Tasks are written to disk when added,
 * reloaded from that folder by readDownList, and removed from both the list and the disk by the
 * deleteTask overloads. downNextGame scans the list in insertion order for the next task to run.
 */
package main.box.DownGame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;

public class LDownTaskList {
	public List<DWaitDownFileList> downTaskList = new ArrayList<DWaitDownFileList>();
	public String path = DRemberValue.upPathBase + "downtaskqueue/";
	/**
	 * Created lazily by getInstance; the constructor makes the queue folder, so it exists before
	 * any task is read or written.
	 */
	private static LDownTaskList lDownTsskList = null;

	// 构造函数
	private LDownTaskList() {
		File f = new File(path);
		if (!f.exists())
			f.mkdirs();
	}

	/**
	 * Removes the task's stored file before dropping it from the list, so idx must be a valid
	 * position.
	 */
	private void deleteTask(int idx) {
		DWaitDownFileList tsk = downTaskList.get(idx);
		tsk.delete();
		downTaskList.remove(idx);
	}
	/**
	 * 获得实例
	 */
	public static LDownTaskList getInstance() {
		if (lDownTsskList == null) {
			lDownTsskList = new LDownTaskList();
			return lDownTsskList;
		} else {
			return lDownTsskList;
		}
	}

	/**
	 * 增加一个任务
	 */
	public void addOneTask(DWaitDownFileList dwd) {
		downTaskList.add(dwd);
		dwd.write();// 写到本地去
	}

	/**
	 * 删除所有标记为删除的任务
	 */
	public void deleteTask() {
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).isDelete) {
				deleteTask(i);
				// Step back because the removal shifts later tasks left; with flags [true, true,
				// false], index 0 is deleted twice and only the third task remains.
				i--;
			}
		}
	}

	/**
	 * 删除一个任务
	 */
	public void deleteTask(int gindex, String name) {
		int idx = -1;
		// There is no break, so if several tasks share the gindex, the last one is deleted.
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).gindex == gindex) {
				idx = i;
			}
		}
		if (idx >= 0)
			deleteTask(idx);
	}

	/**
	 * 删除一个任务
	 */
	public void deleteTask(DWaitDownFileList rn) {
		downTaskList.remove(rn);
		rn.delete();
	}

	/**
	 * 下载任务队列里面的下一个游戏
	 */
	public DWaitDownFileList downNextGame() {
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).status == 1) {
				return downTaskList.get(i);
			}
		}
		return null;
	}

	/**
	 * 获得列表中任务的个数
	 */
	public int getCountTask() {
		if (downTaskList != null)
			return downTaskList.size();
		else
			return 0;
	}

	/**
	 * 判断该游戏是否在下载列表中已存在
	 */
	public boolean isContainThisGame(int gindex) {
		boolean isExist = false;
		for (int i = 0; i < downTaskList.size(); i++) {
			if (downTaskList.get(i).gindex == gindex) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * 读取已经存在的下载列表
	 */
	public void readDownList() {
		File f = new File(path);
		String[] files = f.list();
		for (int i = 0; i < files.length; i++) {
			DWaitDownFileList downTsk = new DWaitDownFileList();
			// Entries are appended without clearing the list first, and only files that read back
			// successfully become tasks.
			if (downTsk.read(path + files[i])) {
				downTaskList.add(downTsk);
			}
		}
	}

	/**
	 * 清除删除标记
	 */
	public void resetDeleteTask() {
		for (int i = 0; i < downTaskList.size(); i++) {
			downTaskList.get(i).isDelete = false;
		}
	}

	/**
	 * 写下载列表到本地
	 */
	public void writeDownList() {
		for (DWaitDownFileList tsk : downTaskList) {
			tsk.write();
		}
	}

}
