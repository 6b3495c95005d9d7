/*
 * Downloads an APK through the Android DownloadManager into a fixed file under external storage
 * and opens the package installer when it finishes. Each downloadapk() call gets a URL, either
 * from the fetched web config or from its argument, then enqueues the request, stores its id in
 * downloadId and registers receiver for download-complete broadcasts. Both the receiver and the
 * check right after enqueue go through queryDownloadStatus(), which calls install() on success.
 * User messages are posted to the supplied handler as ToastTask runnables.
 */
package game.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import main.box.DownGame.DWebConfig;
import main.box.data.DRemberValue;
import main.zhangyue.APopToastTip;
import main.rbrs.OWeb;
import main.rbrs.XGameValue;

//下载相关的类
public class DownloadApp {
    /**
     * Relative to external storage; used as the DownloadManager destination and to rebuild the
     * file path in downloadapk() and install(), so these must stay in step.
     */
    private String path="/orgDownload/";
    private final String filename="appAlone.apk";
    DownloadManager downloadManager;
    /**
     * Only the latest enqueue is tracked; each call overwrites it, and queryDownloadStatus()
     * filters on this value.
     */
    long downloadId;//这次下载的id
    SharedPreferences prefs;
    private Handler handler;
    private Context context;
    public BroadcastReceiver receiver;
    @SuppressWarnings("deprecation")
    public DownloadApp(Context context, Handler handler) {
        super();
        // Services and preferences come from DRemberValue.BoxContext; the constructor's context is
        // kept only for showing toasts.
        downloadManager=(DownloadManager)DRemberValue.BoxContext.getSystemService(Context.DOWNLOAD_SERVICE);
        prefs= PreferenceManager.getDefaultSharedPreferences(DRemberValue.BoxContext);

        //广播监听下载的各个状态
        receiver =new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("gindex", (""+(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0))));
                // The id in the broadcast extra is only logged; the status query uses the stored
                // downloadId.
                queryDownloadStatus();
            }};
        this.context=context;
        this.handler=handler;
    }
    public void downloadapk(){
        // Removes an earlier copy at the same path that install() opens.
        File file = new File(Environment.getExternalStorageDirectory()+path+filename);
        if(((file.exists()))){
            file.delete();
        }
        if(!DRemberValue.HaveWeb){
            handler.post(new ToastTask("网络没有连接"));
        }
        // If DWebConfig has no appInfo after parsing, the no-connection toast is shown and nothing
        // is enqueued; element 1 of appInfo is used as the APK URL.
        String str=OWeb.GetUrl("http://api.gamebox.example/m/cfg.php?device=android&andriod_ver=2");
        DWebConfig.Init(str);
        if(DWebConfig.appInfo==null){
            handler.post(new ToastTask("网络没有连接"));
            return;
        }
        String url=DWebConfig.appInfo[1];
        //将汉字转码
        Log.d("gindex","xiaoming");
        Uri uri = Uri.parse(encodeGB(url));
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        //设置条件
        //如果想在2g或者3g的状态下下载，可以使用这个
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //漫游的时候是否可以下载
        request.setAllowedOverRoaming(false);
        //文件的类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's file extension; getMimeTypeFromExtension returns null
        // for an unknown extension.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        //在通知栏显示任务
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        //sdcard下的orgDownload目录
        request.setDestinationInExternalPublicDir(path, filename);
        request.setTitle(XGameValue.GameName);
        //将下载请求放入队列
        downloadId=downloadManager.enqueue(request);
        queryDownloadStatus();
        handler.post(new ToastTask("开始下载"));
        //注册下载完成的广播
        DRemberValue.BoxContext.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    /**
     * Same request setup with a caller-supplied URL: no config fetch and no start toast.
     */
    public void downloadapk(String url){
        File file = new File(Environment.getExternalStorageDirectory()+path+filename);
        if(((file.exists()))){
            file.delete();
        }
        if(!DRemberValue.HaveWeb){
            handler.post(new ToastTask("网络没有连接"));
        }
        //将汉字转码
        Log.d("gindex","xiaoming");
        Uri uri = Uri.parse(encodeGB(url));
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        //设置条件
        //如果想在2g或者3g的状态下下载，可以使用这个
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //漫游的时候是否可以下载
        request.setAllowedOverRoaming(false);
        //文件的类型
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        //在通知栏显示任务
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        //sdcard下的orgDownload目录
        request.setDestinationInExternalPublicDir(path, filename);
        request.setTitle(XGameValue.GameName);
        //将下载请求放入队列
        downloadId=downloadManager.enqueue(request);
        queryDownloadStatus();
        //注册下载完成的广播
        DRemberValue.BoxContext.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    public  String encodeGB(String string)
    {
        //转换中文编码
        String[] split = string.split("/");
        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            split[0] = split[0]+"/"+split[i];
        }
        split[0] = split[0].replaceAll("\\+", "%20");//处理空格
        return split[0];
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is not an
     * activity.
     */
    public void install()
    {
        Intent intent=new Intent();
        File file = new File(Environment.getExternalStorageDirectory()+path,
                filename);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://"+file.toString()),
                "application/vnd.android.package-archive");
        DRemberValue.BoxContext.startActivity(intent);
    }


    //查询下载状态，完成时安装
    public void queryDownloadStatus()
    {
        // An empty cursor does nothing. Paused, pending and running fall through to one log line,
        // success calls install(), and failure is only logged.
        DownloadManager.Query query=new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c =downloadManager.query(query);
        if(c.moveToFirst()){
            int status=c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch(status){
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    Log.v("gindex","STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Log.d("gindex", "下载完成");
                    install();
                    break;
                case DownloadManager.STATUS_FAILED:
                    Log.d("gindex", "STATUS_FAILED");
                    break;
            }
        }
    }

    //显示提示信息
    class ToastTask implements Runnable{
        /**
         * Posted via handler, so the toast is shown on the handler's thread using the outer
         * context.
         */
        String ssString;
        public ToastTask(String ssString) {
            super();
            this.ssString = ssString;
        }

        @Override
        public void run() {
            APopToastTip.showTextToast(context, ssString);
        }

    }
}
