/*
 * Drives one game's download-or-play control. A background loader resolves the game record into
 * data, and loadDownLayout compares it with the download manager's lists to decide whether the
 * game is downloaded, queued, downloading or new, then shows that state as text on textProgress.
 * The label text then doubles as the state: downGame and DownGame read it back to choose between
 * starting play, pausing or resuming the running task, and enqueuing a new download. Download
 * callbacks arrive as Bundles whose status code setDownState maps to label text, colour and
 * DownButton.status. SetMakeLayout must set Gindex before Init, or the loader finds nothing.
 */
package game.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;

import com.orange.org_player_new_alone123.MainActive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.box.DownGame.AUpdateGameFlowersTips;
import main.box.DownGame.AppInforRead;
import main.box.DownGame.BCBackProgressView;
import main.box.DownGame.DDownFileList;
import main.box.DownGame.DDownOverData;
import main.box.DownGame.DGameDataAll;
import main.box.DownGame.DGameDataRe;
import main.box.DownGame.DWaitDownFileList;
import main.box.DownGame.DownPool;
import main.box.DownGame.LDownTaskList;
import main.box.data.DRemberValue;
import main.rbrs.OStreamToRes;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.OrgPlayerActivity;

public class ADetailGindex {

    /**
     * The game record that every decision reads; it is null until the loader or downGame fills it,
     * and most methods dereference it without a check.
     */
    public DGameDataAll data;
    public static boolean loading;
    /**
     * -1 means no game chosen, and gameLoadData then skips the lookup entirely.
     */
    private int Gindex;
    /**
     * Only when true does loadDownLayout write the free-download label for a game that has never
     * been downloaded; SetMakeLayout sets it true.
     */
    private boolean isfree;
    /**
     * Chooses DownGame's start path: true uses the finished-download record found by gindex, false
     * looks for an old game folder and a record found by guid and version.
     */
    private boolean isNew;
    /**
     * Counts failed lookups across this object's life so that retries stop after three.
     */
    private int noDataTimes;
    /**
     * The type last given to Init, reused by reLoad.
     */
    private int type;



    private DownOrUpdateLinstener dd;
    private Dialog loadDialog;//等待Dialog

    private Context context;

    private final int LOCAL = 1;

    private final int SUCCESS = 1;
    private final int FAILED = 0;


    private TextView vipPlayH5;


    /**
     * Label whose current text is also read back by jixu, PauseDown, downGame and DownGame as the
     * control's state.
     */
    private MyDownLoadTextTip textProgress;
    /**
     * Its status follows setDownState: 0 before downloading, 1 while downloading, paused or
     * waiting, 2 when ready to play.
     */
    private BCBackProgressView DownButton;

    public static final int ADETAILGINDEX_CODE = 0;


    /**
     * Gindex starts at -1, so Init does nothing useful until SetMakeLayout supplies a game.
     */
    public ADetailGindex(Context main, DownOrUpdateLinstener _dd, MyDownLoadTextTip t) {
        Gindex = -1;
        isfree = false;
        context = main;
        dd = _dd;
        textProgress = t;


        textProgress.setText("免积分");
        DownButton = new BCBackProgressView(context);


    }
    
  
    /**
     * One-button notice that the game's data package is missing; the button only dismisses it.
     */
    public void ReWarnDialog() {
        new AlertDialog.Builder(context).setTitle(
                "您的游戏数据包缺失，建议您重新下载游戏。").setPositiveButton("我知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                }).show();
    }


    /**
     * The label reading "开始游戏" means the game is ready to play; any other text, or a missing
     * old-game folder, falls through to Down and a download request.
     */
    private void DownGame() {
        if (textProgress.getText().toString().equals("开始游戏")) {
            if (data == null)
                return;
            final String m = data.gameName;

            if (m == null)
                return;

            // New-game path: stamps the last-play time on the finished record, loads its resource
            // map into XGameValue and launches the player activity.
            if (isNew)//新游戏
            {

                System.gc();


                XGameValue.GameName = data.gameName;
                XGameValue.GameGindex = data.gindex;


                Date nowTime = new Date();
                // The pattern yields year-month-day_hour:minute:second, stored as the record's
                // last-play time.
                SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
                String time = sformat.format(nowTime);

                // Finished-download record looked up by gindex; null means nothing was downloaded
                // under that index.
                DDownOverData down = DRemberValue.dService.dwonMulControl.getDownOverGame(data.gindex);
                if (down != null) {
                    down.LGameTime = time;
                    down.finishDownTime = "1";
                    down.WriteDownOverFile();
                }


                //	开始游戏

                DRemberValue.gameDataLack = false;
                // resMap is cleared and then replaced with the record's resFiles, which are read
                // right after GetHashRes.
                XGameValue.resMap.clear();

                // Without a finished-download record there is nothing to start.
                if (down == null)
                    return;
                down.GetHashRes();
                XGameValue.resMap = down.resFiles;


                XGameValue.stos = new OStreamToRes();
                XGameValue.isNew = true;
                Intent in = new Intent();
                in.setClass(context, OrgPlayerActivity.class);

                context.startActivity(in);
                return;

            } else {
                // Old-game path: play starts only if a folder named after the game exists under
                // upPathBase.
                boolean isExit = false;
                isExit = DRemberValue.gameFileExist(DRemberValue.upPathBase + data.gameName
                        + "/");

                if (isExit //游戏文件存在，游戏可能不完整
                        )//老游戏
                {


                    System.gc();

                    XGameValue.GameName = data.gameName;
                    XGameValue.GameGindex = data.gindex;


                    Date nowTime = new Date();
                    SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
                    String time = sformat.format(nowTime);

                    // Here the finished record is found by guid and version rather than by gindex.
                    DDownOverData down = DRemberValue.dService.dwonMulControl.FindOldGameDownOver(data.guid, data.ver);
                    if (down != null) {
                        down.LGameTime = time;
                        down.finishDownTime = "1";
                        down.WriteDownOverFile();
                    }


                    //	开始游戏
                    Intent in = new Intent();
                    DRemberValue.gameDataLack = false;

                    XGameValue.resMap.clear();
                    // Unlike the new-game path, the resource map comes from DRemberValue.source
                    // and not from the record.
                    XGameValue.resMap = DRemberValue.source.resFiles;


                    in.setClass(context, OrgPlayerActivity.class);

                    context.startActivity(in);
                    return;

                } else {
                    // The label becomes "error" and control falls out of the if to Down, which
                    // tries to enqueue a download.
                    textProgress.setText("error");
                }
            }
        }
        Down();

    }


    /**
     * Builds a finished-download record from the game.in file in the download's base folder and
     * appends it to the global list.
     */
    public void addNewDownOverGame(DDownFileList df1) {

        DDownOverData dd = new DDownOverData(df1.BasePath + "/game.in");
        DRemberValue.DownGameList.add(dd);
    }

    /**
     * When is is true, first reports status -1 (preparing) for tp; it then attaches progress and
     * finish callbacks to every task in dwonList, not only tp, and setDownState later drops
     * bundles for other games.
     */
    public void downControl(DDownFileList tp, boolean is) {

        if (is) {
            Bundle b = new Bundle();
            b.putInt("status", -1);
            b.putInt("progress", 0);
            b.putInt("gindex", tp.gindex);
            b.putString("guid", tp.GUID);
            b.putInt("ver", tp.ver);
            setDownState(b);
        }

        for (int i = 0; i < DRemberValue.dService.dwonMulControl.dwonList.size(); i++) {
            DRemberValue.dService.dwonMulControl.dwonList.get(i).SetDownProgress(new DownPool.OnDownProgress() {

                @Override
                public void OnGet(DDownFileList df) {

                    // Only type 1 tasks, the running ones, report progress; PauseDown and jixu
                    // treat type 1 as running and type 2 as paused.
                    if (df.type == 1) {
                        // Percent from a float ratio: nowLength 250 of maxLength 1000 gives 0.25 *
                        // 100 = 25. A maxLength of 0 gives Infinity or NaN, which casts to
                        // Integer.MAX_VALUE or 0 instead of throwing.
                        int progress = (int) ((df.nowLength * 1.0f / df.maxLength * 1.0f) * 100);
                        Bundle b = new Bundle();
                        b.putInt("status", 1);
                        b.putInt("progress", progress);
                        b.putInt("gindex", df.gindex);
                        b.putString("guid", df.GUID);
                        b.putInt("ver", df.ver);
                        b.putString("sp", df.downDes);
                        setDownState(b);
                    }
                }
            });

            DRemberValue.dService.dwonMulControl.dwonList.get(i).SetFinishProgress(
                    new DownPool.onFinishDown() {

                        @Override
                        public void OnFinish(DDownFileList df) {
                            Bundle b = new Bundle();
                            b.putInt("status", 3);
                            b.putInt("progress", 100);
                            b.putInt("gindex", df.gindex);
                            b.putString("guid", df.GUID);
                            b.putInt("ver", df.ver);
                            // Only this game's finished task sets isNew.
                            if (data.gindex == df.gindex)
                                isNew = true;
                            setDownState(b);
                        }
                    });
        }
    }

    /**
     * Ignores bundles whose gindex is not this game's. Status -1 preparing, 1 progress text from
     * "sp", 2 paused, 3 finished and ready to play, 4 waiting for Wi-Fi, 5 back to a plain
     * download label.
     */
    private void setDownState(Bundle b) {
        int s = b.getInt("progress");
        System.out.println(s);
        int li = b.getInt("status");
        int gi = b.getInt("gindex");

        Log.d("DOWN", "下载回调");

        System.out.println("下载回调：" + li);

        if (data.gindex == gi)
        {
            if (li == -1) {
                textProgress.setText("正在准备连接服务器");
                textProgress.setTextColor(Color.WHITE);
                DownButton.status = 0;
            } else if (li == 1) {

                String sp = b.getString("sp");
                textProgress.setText(sp);
                textProgress.setTextColor(Color.WHITE);
                DownButton.status = 1;

            } else if (li == 2) {
                // 暂停下载中
                textProgress.setText("暂停中...");
                textProgress.setTextColor(Color.BLACK);
                DownButton.status = 1;

            } else if (li == 3) {

                // This text is exactly what DownGame checks before starting play.
                textProgress.setText("开始游戏");
                textProgress.setTextColor(Color.WHITE);
                DownButton.status = 2;
            } else if (li == 4) {
                textProgress.setTextColor(Color.BLACK);
                // data.size is appended as a raw number, not a formatted size.
                textProgress.setText("等待WIFI网络后自动继续下载/" + data.size);//等待WIFI网络后自动继续下载
                DownButton.status = 1;
            } else if (li == 5) {
                textProgress.setText("下载");
                textProgress.setTextColor(Color.BLACK);
                DownButton.status = 0;
            }
        }
    }

    /**
     * If the game is not in the downloading list, FindGameDownOverList reports the local copy: 0
     * none, 1 partial update, 3 unchanged, anything else a full update. Otherwise the layout shows
     * the running or paused download.
     */
    private void loadDownLayout(DownOrUpdateLinstener _dd, int type) {

        if (
                !DRemberValue.dService.dwonMulControl.FindGameForGameList(data.gindex))//不在正在下载的队列中
        {
            DGameDataRe dr = new DGameDataRe(data.userName, data.gameName, data.msg, data.guid, data.ver, data.picPathBig, data.picPath, data.gindex, data.gindex, data.entergame, data.wordNum, data.size);

            int type1 = DRemberValue.dService.dwonMulControl.FindGameDownOverList(dr, type);
            //查找本地游戏
            if (type1 != 0)//有下好的游戏
            {
                DownButton.status = 2;
                if (type1 == 1)//局部更新
                {
                    isNew = true;
                    // ischange gets false only for a partial update; every other case passes true.
                    _dd.ischange(false);

                    textProgress.setText("更新");

                } else if (type1 == 3) //完全不用改变的游戏
                {
                    isNew = true;
                    _dd.ischange(true);
                    DRemberValue.needUp = 2;

                    textProgress.setText("开始游戏");
                } else //全量更新
                {
                    // A full update keeps isNew false, so a play press goes through the old-game
                    // folder check.
                    isNew = false;
                    _dd.ischange(true);
                    DRemberValue.needUp = 2;
                    textProgress.setText("开始游戏");
                }
            } else // 游戏还没有下过
            {
                _dd.ischange(true);

                if (LDownTaskList.getInstance().isContainThisGame(data.gindex)) {
                    //正在等待列表中

                    textProgress.setText("排队中");
                    DownButton.status = 0;

                } else {
                    // With isfree false and the game not queued, the label keeps whatever text it
                    // already had.
                    if (isfree) {
                        textProgress.setText("下载(近期新作免积分下载)");
                        DRemberValue.needUp = 2;
                        DownButton.status = 0;
                    }
                }

            }
        } else {
            textProgress.setText("下载中...");
            // Placeholder task with nowLength 0, so pro is 0 and the bar starts empty until real
            // progress callbacks arrive.
            DDownFileList dd = new DDownFileList(data.guid, data.ver + "", data.gameName, data.msg, data.UseBitmap(), data.picPath, data.gindex);
            dd.nowLength = 0;
            int pro = (int) ((dd.nowLength * 1.0f / data.size * 1.0f) * 100);
            // Type 2 is a paused task, type 1 a running one.
            if (DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex).type == 2) {
                textProgress.setText("暂停中...");

                DRemberValue.needUp = 1;
            } else if (DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex).type == 1) {

                dd.downDes = "1" + OWRFile.FileSize(dd.nowLength) + "//" + OWRFile.FileSize(data.size) + "//" + dd.speed;

                textProgress.setText("连接中...");

            }

            DownButton.status = 1;

            DownButton.setValue(pro);


            // false skips the preparing bundle and only attaches the callbacks.
            downControl(dd, false);
        }
    }

    /**
     * Resumes a paused download. A label containing "下载" covers both the plain download label and
     * "下载中...", so resuming acts only while the label shows other text such as the paused one.
     */
    public void jixu() {
        if (textProgress.getText().toString().contains("下载")) {
            return;
        }
        if (textProgress.getText().toString().equals("开始游戏")) {
            return;
        }
        if (textProgress.getText().toString().equals("排队中")) {
            return;
        }

        DDownFileList df1 = DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex);
        if (df1.type == 2) {
            // The restarted task's own downDes replaces the paused label.
            DRemberValue.dService.dwonMulControl.reStartOneTask(df1);

            textProgress.setText(df1.downDes);
        }
    }

    /**
     * Mirror of jixu: pauses a running (type 1) task behind the same label guards and shows the
     * paused text.
     */
    public void PauseDown() {
        if (textProgress.getText().toString().contains("下载")) {
            return;
        }
        if (textProgress.getText().toString().equals("开始游戏")) {
            return;
        }
        if (textProgress.getText().toString().equals("排队中")) {
            return;
        }

        DDownFileList df1 = DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex);


        if (df1 == null) {
            System.out.println("df1 is null");
            return;
        }

        if (df1.type == 1) {
            DRemberValue.dService.dwonMulControl.pauseOneTask(df1);

            textProgress.setText("暂停中...");
        }
    }

    /**
     * Single button handler: while downloading or paused, it toggles pause and resume; when the
     * label shows download, play or queued, it hands over to DownGame. A null task or other
     * exception is only printed.
     */
    public void downGame() {
        if (!textProgress.getText().toString().contains("下载") && !textProgress.getText().toString().equals("开始游戏") && !textProgress.getText().toString().equals("排队中")) {
            if (data == null) {
                //加载数据
                data = new DGameDataAll();
                // Without a record, it is read from the cache using the gindex last stored in
                // XGameValue.
                data.ReadCache(XGameValue.GameGindex);
            }
            DDownFileList df1 = DRemberValue.dService.dwonMulControl.getDowningGame(data.gindex);
            try {
                if (df1.type == 2) {
                    DRemberValue.dService.dwonMulControl.reStartOneTask(df1);

                    textProgress.setText(df1.downDes);
                } else if (df1.type == 1) {
                    DRemberValue.dService.dwonMulControl.pauseOneTask(df1);

                    textProgress.setText("暂停中...");
                }
            } catch (Exception r) {
                System.err.println(r.toString());
            }
        } else {
            DownGame();
        }
    }

    //加入任务
    private void Down() {
        // Nothing happens until AppInforRead.localGameOver is set; it then checks storage, caches
        // the game data and asks the manager to start the task.
        if (AppInforRead.localGameOver) {
            if (isStoreEnough()) {
                //首先加入列表 之后判断是否可以下载  如果可以   启动下载列表 之后根据服务回调刷新界面
                DDownFileList tp = new DDownFileList(data.guid, data.ver + "", data.gameName, data.msg, data.UseBitmap(), data.picPath, data.gindex);
                // This cached copy carries minMsg and price, unlike the one loadDownLayout builds.
                tp.gameData = new DGameDataRe(data.userName, data.gameName, data.minMsg, data.guid, data.ver, data.picPathBig, data.picPath, data.gindex, data.price, data.entergame, data.wordNum, data.size);
                tp.gameData.writeGameCache();//游戏加入缓存
                boolean tpe = DRemberValue.dService.dwonMulControl.AddDownTask(tp, true);
                // true means the task started now; false puts it on the wait list unless it is
                // already queued or downloading.
                if (tpe) {

                    downControl(tp, true);
                } else {
                    //添加到队列中
                    DWaitDownFileList tp1 = new DWaitDownFileList(data.guid, data.ver + "", data.gameName, data.msg, data.UseBitmap(), data.picPath, data.gindex);
                    if (!LDownTaskList.getInstance().isContainThisGame(tp1.gindex) && !DRemberValue.dService.dwonMulControl.FindGameForGameList(data.gindex)) {


                        LDownTaskList.getInstance().addOneTask(tp1);


                        textProgress.setText("排队中");
                        DownButton.status = 0;
                    } else {
                        DRemberValue.dService.dwonMulControl.FindGameForGameList(data.gindex);
                    }
                }
            } else {
                // The label asks for size*2+1000 bytes free; for a size of 50,000,000 that shows
                // about 100 MB.
                textProgress.setText("空闲存储需要大于" + Formatter.formatFileSize(context, data.size * 2 + 1000));
            }
        }
    }


    //是否有足够的空间下载
    private boolean Loading() {
        // True when the reported free space is at least data.size.
        return MainActive.getSDAvailableSize() >= data.size;
    }


    public boolean isStoreEnough() {
        return Loading();
    }


    public void load(DownOrUpdateLinstener _dd, int type) {
        loadDownLayout(_dd, type);
    }

    /**
     * Re-runs the layout with the listener given to the constructor and the type from the last
     * Init.
     */
    public void reLoad() {
        load(dd, type);
    }

    /**
     * Runs on the daemon thread that Init starts. A type of 1 does a local lookup; any other type
     * caches a found record or reloads the online config on a miss. Success calls reLoad on this
     * same thread.
     */
    class gameLoadData implements Runnable {
        int type;
        int typeForDown;

        public gameLoadData(int type, int State) {
            this.type = type;
            this.typeForDown = State;
        }

        public void run() {
            boolean isGot = false;


            try {
                if (Gindex != -1) {
                    data = new DGameDataAll();

                    if (type == 1) {
                        //本地
                        data = DRemberValue.FindGameForGuid(Gindex + "", typeForDown);

                        if (data != null)
                            isGot = true;
                        else {
                            isGot = false;
                            // A miss leaves an empty record in data, but noDate then resets it to
                            // null before retrying.
                            data = new DGameDataAll();
                        }


                    } else {
                        data = DRemberValue.FindGameForGuid(Gindex + "", typeForDown);  //联网找数据

                        if (data != null) {
                            isGot = true;
                            data.WriteCache();


                        } else {
                            isGot = false;

                            AppInforRead.LoadOrgConfigFromNet(context);

                        }
                    }
                }

            } catch (Exception r) {
                isGot = false;
                r.printStackTrace();
            }

            if (isGot == true) {

                System.out.println("SUCCESS");
                reLoad();
            } else {

                // noDate resets data to null and Init starts this loader again; a lookup that
                // keeps failing is repeated at most three times.
                if (++noDataTimes <= 3)
                    noDate(typeForDown);
            }
        }

    }

    /**
     * Resets per-game state through SetMakeLayout, which sets data to null, so Init always starts
     * a fresh loader thread.
     */
    public void noDate(int state) {
        System.out.println("no data  tatada");
        SetMakeLayout(Gindex);
        Init(state);
    }

    /**
     * Receives false only for a partial local update, otherwise true.
     */
    public interface DownOrUpdateLinstener {
        void ischange(boolean is);
    }

    /**
     * With a record in hand the layout is built on the caller's thread; otherwise a daemon loader
     * does a local lookup and builds it when found.
     */
    public void Init(int type) {
        this.type = type;
        if (data != null) {

            load(dd, type);

        } else {
            Thread task = new Thread(new gameLoadData(1, type));
            task.setDaemon(true);
            task.start();

        }

    }

    /**
     * Resets every per-game flag for a new gindex, including the static loading flag shared by all
     * instances.
     */
    public void SetMakeLayout(int _Gindex) {
        loading = false;
        isNew = false;
        isfree = true;
        Gindex = _Gindex;
        data = null;

    }


    /**
     * UpdateGame returns an index into DRemberValue.DownGameList, or -1 when there is nothing to
     * update. On success a tips dialog opens, and its event attaches start and failure callbacks
     * to that entry before calling UpdateGame(data), so a report from that call has a handler.
     */
    public void update() {
        final int pos = DRemberValue.dService.dwonMulControl.UpdateGame(data.gindex);
        System.out.println("pos" + pos);


        if (pos == -1)//没有更新
        {
            System.out.println("更新失败");
            textProgress.setText("更新失败");
        } else {
            System.out.println("开始更新");
            textProgress.setText("开始更新");
            AUpdateGameFlowersTips ag = new AUpdateGameFlowersTips(context, new AUpdateGameFlowersTips.UpdateEvent() {

                @Override
                public void onUpdateEvent(int g) {

                    System.out.println("ADetailGindex.update().new UpdateEvent() {...}.onUpdateEvent()");
                    final int gc = g;
                    DRemberValue.DownGameList.get(pos).SetDownData(new DDownOverData.onStartDownData() {

                        @Override
                        public void OnDown() {
                            //更新小红花

                            data.gameFlowerCon = gc;

                            // Redraws the control with the updated flower count.
                            reLoad();
                        }
                    });


                    DRemberValue.DownGameList.get(pos).SetFailUpdate(new DDownOverData.onFailUpdate() {

                        @Override
                        public void OnDo() {
                            if (loadDialog != null) {
                                loadDialog.cancel();
                            }
                            System.out.println("游戏更新失败");
                            textProgress.setText("游戏更新失败");
                        }
                    });

                    DRemberValue.DownGameList.get(pos).UpdateGame(data);
                }
            });
            ag.show(data.gindex);
        }
    }
}
