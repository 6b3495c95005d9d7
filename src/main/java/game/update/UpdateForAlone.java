/*
 * Runs the background check and update for the game and publishes its progress text.
 * startCheckForUpdate stores the listener and type, loads the local game table, then fetches the
 * web config; success leads to startCheck, which builds a MyDownLoadTextTip and an ADetailGindex
 * and starts automatic loading. Each progress text goes to the static tv_show view,
 * DRemberValue.laString and sChangeListener. updateForPager later picks downloading or updating
 * from downOrupdate and tv_show's text, and stopServer pauses work and lets startCheck run again.
 */
package game.update;

import android.content.Context;
import android.widget.TextView;

import es7xa.rt.XVal;

import java.io.File;

import main.box.DownGame.AppInforRead;
import main.box.DownGame.DWebConfig;
import main.box.data.DRemberValue;
import main.disanfang.SPUtils;
import main.rbrs.OWRFile;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

//后台更新游戏
public class UpdateForAlone {
    private Context context;
    /**
     * Static view used as a text holder; start() reads its text to choose the action, and each new
     * instance replaces it.
     */
    public static TextView tv_show;
    private ADetailGindex aDetailGindex;
    /**
     * Set by ADetailGindex through ischange; true sends start() straight to downGame().
     */
    private boolean downOrupdate = true;
    /**
     * -1 lets startCheck() run; it becomes 1 on entry, so later checks are skipped until
     * stopServer() resets it.
     */
    private int state = -1;
    private int type = 0;
    private MyDownLoadTextTip downLoadTextTip;
    public MyDownLoadTextTip.onTextChangeListener sChangeListener;

    public UpdateForAlone(Context context) {
        this.context = context;
        tv_show = new TextView(context);
        type = SPUtils.get(context, "lasttype", 0);
    }

    // 更新
    public void updateForPager() {
        start();
    }

    /**
     * Precondition: startCheck() has created aDetailGindex. With downOrupdate false, the
     * start-game text still leads to downGame(), any other text to update().
     */
    private void start() {
        SPUtils.put(context, "upstart", 1);
        if (downOrupdate) {
            aDetailGindex.downGame();
        } else {
            if (tv_show.getText().toString().trim().equals("开始游戏"))
                aDetailGindex.downGame();
            else
                aDetailGindex.update();
        }
    }

    // 检查更新
    private void startCheck() {
        if (state == -1) {
            state = 1;
            DRemberValue.dService.dwonMulControl.AutoRegainDwon();
            // 自动更新功能
            downLoadTextTip = new MyDownLoadTextTip();
            downLoadTextTip.setText("Loding...");
            downLoadTextTip.SetonTextChangeListener(new MyDownLoadTextTip.onTextChangeListener() {
                @Override
                public void onTextChange(String laString, int color) {
                    // Texts containing the points word show a download-needed message in tv_show,
                    // but listeners receive the original text.
                    if (laString.contains("积分")) {
                        tv_show.setText("游戏需要下载");
                        tv_show.setTextColor(color);
                    } else {
                        tv_show.setText(laString);
                        tv_show.setTextColor(color);
                    }
                    DRemberValue.laString = laString;
                    if (sChangeListener != null)
                        sChangeListener.onTextChange(laString, color);
                    System.out.println(laString);
                }
            });
            aDetailGindex = new ADetailGindex(context, new ADetailGindex.DownOrUpdateLinstener() {
                @Override
                public void ischange(boolean isduan) {
                    downOrupdate = isduan;
                    System.out.println("downOrupdate:" + downOrupdate);
                }
            }, downLoadTextTip);
            tv_show.setEnabled(false);
            aDetailGindex.SetMakeLayout(XGameValue.GameGindex);
            // 开始全自动加载
            aDetailGindex.Init(type);
        }
    }

    // 检查连接
    private void startCheckBof() {
        String str = OWeb.GetUrl("http://api.gamebox.example/m/cfg.php?device=android&andriod_ver=2");
        // A null or empty reply marks the network as down; a config that parses to "out" is
        // retried once through checkError(2).
        if (str == null || "".equals(str)) {
            DRemberValue.HaveWeb = false;
            checkError(0);
        } else {
            String strbinString = DWebConfig.Init(str);
            if (strbinString.equals("out")) {
                checkError(2);
            } else {
                DRemberValue.HaveWeb = true;
                startCheck();
            }
        }
    }

    public void startCheckForUpdate(MyDownLoadTextTip.onTextChangeListener listener, int type) {
        sChangeListener = listener;
        this.type = type;
        SPUtils.put(XVal.context, "lasttype", type);
        initForDown();
    }

    private void initForDown() {
        // Reset so each new check gets its own single retry.
        outRetried = false;
        // 先读取一次本地游戏表格
        AppInforRead.LoadLocalGame();
        startCheckBof();
    }

    public void setListener(MyDownLoadTextTip.onTextChangeListener listener) {
        sChangeListener = listener;
    }

    private boolean outRetried;

    // 检测失败的的情况
    private void checkError(int error) {
        // Failure only updates tv_show; the text tip and sChangeListener are not notified.
        switch (error) {
            case 0:
                tv_show.setText("网络连接失败");
                break;
            case 2:
                // The config is tried once more; a second "out" ends the check as a failure.
                if (outRetried) {
                    tv_show.setText("网络连接失败");
                    break;
                }
                outRetried = true;
                startCheckBof();
                break;
            default:
                break;
        }
    }

    public void stopAndDel() {
        stopServer();
        // Deletes the whole DRemberValue.upPathBase directory after pausing.
        OWRFile.deleteDir(new File(DRemberValue.upPathBase));
    }

    public void stopServer() {
        try {
            aDetailGindex.PauseDown();
        } catch (Exception s) {
            System.out.println(s.toString());
        }
        state = -1;

    }

    public void startServer() {
        aDetailGindex.jixu();
    }

    public int getType() {
        return type;
    }


}
