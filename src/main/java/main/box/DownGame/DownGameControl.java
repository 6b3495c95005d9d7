/*
 * Coordinates game downloads: each active DDownFileList in DRemberValue.dService.DownFileList gets
 * its own DownPool kept in dwonList, and a background thread started by MakeDownPool moves queued
 * entries from LDownTaskList into that list whenever no task is active. The pause, restart and
 * regain methods switch each task's type between 1 and 2. The remaining lookups search
 * DRemberValue.DownGameList, the finished downloads, by gindex, guid or version.
 */
package main.box.DownGame;

import java.util.ArrayList;
import java.util.List;

import main.box.data.DRemberValue;

public class DownGameControl {
	public List<DownPool> dwonList = new ArrayList<DownPool>();
	/**
	 * MAX is passed to every DownPool created here; MAXTASK caps both the active tasks checked by
	 * isCanAddTask and the pools checked by AddDownTask.
	 */
	public static final int MAX = 4;
	public static final int MAXTASK = 1;

	/**
	 * With MAXTASK at 1 this is true only when DownFileList is empty.
	 */
	private boolean isCanAddTask() {
		if (DRemberValue.dService.DownFileList.size() < MAXTASK)
			return true;
		return false;
	}
	
	/**
	 * With isTaskAdd false the task is always added and started, skipping both the pool limit and
	 * the duplicate gindex check; with true it is refused when dwonList already holds MAXTASK
	 * pools or the gindex is already downloading.
	 */
	public boolean AddDownTask(DDownFileList dataDown,boolean isTaskAdd) {
		if(!isTaskAdd){
			DRemberValue.dService.DownFileList.add(dataDown);
			DownPool downPool = new DownPool(MAX);
			downPool.addDownTask(dataDown);
			downPool.startTask();
			dwonList.add(downPool);
		}else{
			if (MAXTASK > dwonList.size()
					&& !FindGameForGameList(dataDown.gindex)) {
				DRemberValue.dService.DownFileList.add(dataDown);
				DownPool downPool = new DownPool(MAX);
				downPool.addDownTask(dataDown);
				downPool.startTask();
				dwonList.add(downPool);
			} else {
				return false;
			}
		}
		return true;
	}

	public boolean FindGameForGameList(int gindex) {
		for (int i = 0; i < DRemberValue.dService.DownFileList.size(); i++) {
			if (DRemberValue.dService.DownFileList.get(i).gindex == gindex) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pools built here for existing tasks are set to type 2 and not started, unlike in
	 * AddDownTask; each call also starts another endless polling thread.
	 */
	public void MakeDownPool() {
		for (int i = 0; i < DRemberValue.dService.DownFileList.size(); i++) {
			DRemberValue.dService.DownFileList.get(i).type = 2;
			DownPool DDown = new DownPool(MAX);
			DDown.addDownTask(DRemberValue.dService.DownFileList.get(i));
			DDown.data.REReadDownFile();
			dwonList.add(DDown);
		}

		// polls the waiting queue once a second and starts the next task when a slot is free
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isCanAddTask()) {
						if (LDownTaskList.getInstance().downTaskList.size() == 0) {
							continue;
						}
						// downNextGame may still return null, so the loop retries on the next tick
						// instead of dereferencing it.
						DWaitDownFileList data = LDownTaskList.getInstance().downNextGame();
						if(data==null){
							continue;
						}
						DDownFileList dataDown = new DDownFileList(data.guid, String.valueOf(data.ver),
								data.title, data.msg, data.UseBitmap(),	data.picPath, data.gindex);
						// The queue entry is deleted only after the add succeeds; the add skips
						// the limit checks because isCanAddTask has already made one.
						boolean isAddOk=DRemberValue.dService.dwonMulControl.AddDownTask(dataDown, false);
						if(isAddOk){
							LDownTaskList.getInstance().deleteTask(data.gindex, data.ver);
							try {
								System.out.println("DownGameControl.MakeDownPool()");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
		}).start();
	}

	public void StartDownTask() {
		for (int i = 0; i < dwonList.size(); i++) {
			dwonList.get(i).startTask();
		}
	}
	
	public void pauseOneTask(DDownFileList dataDown){
		for (int i = 0; i < DRemberValue.dService.DownFileList.size(); i++) {
			if (DRemberValue.dService.DownFileList.get(i).gindex==dataDown.gindex) {
				DRemberValue.dService.DownFileList.get(i).type = 2;
			}
		}
	}
	
	/**
	 * Only tasks with the matching gindex end with type 1; every other task is forced to 2.
	 */
	public void reStartOneTask(DDownFileList dataDown){
		for (int i = 0; i < DRemberValue.dService.DownFileList.size(); i++) {
			if (DRemberValue.dService.DownFileList.get(i).gindex==dataDown.gindex) {
				DRemberValue.dService.DownFileList.get(i).type=1;
			}else{
				DRemberValue.dService.DownFileList.get(i).type=2;
			}
		}
	}

	public void AutoRegainDwon() {
		for (int i = 0; i < dwonList.size(); i++) {
			dwonList.get(i).data.type = 1;
		}
	}

	public boolean FindOldGameDownOverListGindex(int gindex) {
		boolean isHave = false;
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).gindex == gindex) {
				isHave = true;
			}
		}
		return isHave;
	}
	
	/**
	 * Decrementing i after a removal keeps the element that shifted into slot i from being
	 * skipped, so every match is removed.
	 */
	public void removeOverListGame(int gindex){
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).gindex == gindex) {
				DRemberValue.DownGameList.remove(i);
				i--;
			}
		}
	}

	public void removeOverListGame(String guid) {
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).guid.equals(guid)) {
				DRemberValue.DownGameList.remove(i);
				i--;
			}
		}
	}
	
	public boolean FindOldGameDownOverList(String guid, int ver) {
		boolean isHave = false;
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).guid.equals(guid)
					&& DRemberValue.DownGameList.get(i).ver == ver) {
				isHave = true;
			}
		}
		return isHave;
	}

	// return 0;(不存在),return 1;(有新版,但未通知更新)，return 2;(已有,无新版),return 3;(更新最新更新了)
	public int FindGameDownOverList(DGameDataRe game, int type) {
		if (DRemberValue.DownGameList != null) {
			for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
				if (type == 1 && (DRemberValue.type == 2||DRemberValue.type == 3)) {
					DRemberValue.DownGameList.get(i).isNeedUpdate = true;

				} else if (type == 3 && DRemberValue.type == 2) {
					DRemberValue.DownGameList.get(i).isNeedUpdate = true;
				}
				DRemberValue.DownGameList.get(i).GetGameUpDateSign();
				if (DRemberValue.DownGameList.get(i).gindex == game.gindex
						&& DRemberValue.DownGameList.get(i).isNew) {
					if(!DRemberValue.DownGameList.get(i).isNeedUpdate 
							&& DRemberValue.DownGameList.get(i).ver >= game.ver)
					{
						return 3;
					}
					return 1;
				}
			}
			if(FindOldGameDownOverListGindex(game.gindex)){
				return 2;
			}

		}
		return 0;
	}
	
	/**
	 * Returns the first finished entry matching both guid and ver, or null.
	 */
	public DDownOverData FindOldGameDownOver(String guid, int ver) {
		DDownOverData Down = null;
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).guid.equals(guid)
					&& DRemberValue.DownGameList.get(i).ver == ver) {
				return DRemberValue.DownGameList.get(i);
			}
		}
		return Down;
	}
	
	public DDownOverData getDownOverGame(int gindex){
		DDownOverData Down = null;
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).gindex == gindex&& DRemberValue.DownGameList.get(i).isNew) {
				return DRemberValue.DownGameList.get(i);
			}
		}
		return Down;
	}
	
	public DDownFileList getDowningGame(int gindex){
		DDownFileList Down = null;
		for (int i = 0; i < DRemberValue.dService.DownFileList.size(); i++) {
			if (DRemberValue.dService.DownFileList.get(i).gindex == gindex) {
				return DRemberValue.dService.DownFileList.get(i);
			}
		}
		return Down;
	}

	/**
	 * Returns the list index of the first isNew entry for gindex, or -1 when none exists.
	 */
	public int UpdateGame(int gindex){
		for (int i = 0; i < DRemberValue.DownGameList.size(); i++) {
			if (DRemberValue.DownGameList.get(i).gindex == gindex
					&& DRemberValue.DownGameList.get(i).isNew) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * An Index at or beyond the end of dwonList is ignored; otherwise the pool is disposed before
	 * it is removed.
	 */
	public void removeDownPool(int Index){
		if(dwonList.size()>Index){
			dwonList.get(Index).disposeDownPool();
			dwonList.remove(Index);
		}
	}
	
}
