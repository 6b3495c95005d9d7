/*
 * Android service that runs the game update check on a background thread each time it is started,
 * sharing one UpdateForAlone kept in DRemberValue.alone. onCreate reads the last check type from
 * preferences and captures the shared instance and listener; onStartCommand either rebinds the
 * progress listener or starts a new check with that type. Each progress text is mirrored into
 * DRemberValue.laString and laString and forwarded to changeListener. Destroying the service
 * pauses the update.
 */
package game.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import es7xa.rt.XVal;

import main.box.data.DRemberValue;
import main.disanfang.SPUtils;

@SuppressWarnings("deprecation")
public class UpService extends Service {
    //进行更新开始游戏
    public static int type = 0;
    public String laString;
    public UpdateForAlone alone;
    public MyDownLoadTextTip.onTextChangeListener changeListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Defaults to 0 when no "lasttype" is stored; UpdateForAlone writes this key when a check
        // starts.
        type = SPUtils.get(XVal.context, "lasttype", 0);
        if (DRemberValue.alone == null) {
            DRemberValue.alone = new UpdateForAlone(XVal.context);
        }
        alone = DRemberValue.alone;
        changeListener = DRemberValue.listener;
    }

    @Override
    public void onDestroy() {
        try {
            DRemberValue.alone.stopServer();
        } catch (Exception r) {
            System.out.println("server onDestroy:" + r.toString());
        }
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-null listener means startCheckForUpdate or setListener already ran, so a
                // repeated start only swaps the listener instead of checking again.
                if (DRemberValue.alone.sChangeListener != null) {
                    DRemberValue.alone.setListener(new MyDownLoadTextTip.onTextChangeListener() {
                        @Override
                        public void onTextChange(String ds, int color) {
                            DRemberValue.laString = ds;
                            // The start-game text marks the update as finished by storing
                            // upover=1.
                            if (ds.equals("开始游戏"))
                                SPUtils.put(XVal.context, "upover", 1);
                            laString = ds;
                            if (changeListener != null)
                                changeListener.onTextChange(ds, color);
                        }
                    });
                } else {
                    DRemberValue.alone.startCheckForUpdate(new MyDownLoadTextTip.onTextChangeListener() {

                        @Override
                        public void onTextChange(String ds, int color) {
                            System.out.println("ds:" + ds);
                            DRemberValue.laString = ds;
                            if (ds.equals("开始游戏"))
                                SPUtils.put(XVal.context, "upover", 1);
                            laString = ds;
                            if (changeListener != null)
                                changeListener.onTextChange(ds, color);
                        }
                    }, type);
                }
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }
}
