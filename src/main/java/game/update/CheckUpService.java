/*
 * Background service that checks an update endpoint for this app's game and posts a notification
 * when something new can be downloaded. onCreate reads the game name and gindex from resources.
 * onStartCommand stores the request parameters and starts a single checker thread, which checks
 * once at start and then every 12 hours, waking every 10 minutes; onDestroy interrupts that
 * thread. shouUn points the notification at a broadcast or at MainActive, depending on the game
 * status, and stops the service when no game is running.
 */
package game.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.orange.org_player_new_alone123.MainActive;
import com.orange.org_player_new_alone83480.normal.R;

import main.box.data.DRemberValue;
import main.rbrs.OWeb;

import org.json.JSONObject;

public class CheckUpService extends Service {
	
	/**
	 * Prefix for the broadcast action that the notification fires and for the action used when the
	 * service stops itself.
	 */
	private String upServerAction;//更新的广播action
	private int type;
	private int ver;
	private String name;//游戏名字
	private int gindex;//游戏的gindex
	/**
	 * 0 means no check has run yet, which triggers one at once.
	 */
	private long time;//记录当前检查的时间，12小时检查一次
	private int localVer;//系统游戏的版本号
	private int gameSuatus;//系统游戏的状态 -1 为未初始化 4：正在游戏中
	private Thread checker;//检查线程
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DRemberValue.ishaveUp = false;
		name=getResources().getString(R.string.app_name);//得到名称
		gindex=Integer.valueOf(getResources().getString(R.string.org_gindex));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart by the system after the process was killed brings no intent: the defaults
		// below apply.
		if(intent==null)intent=new Intent();
		upServerAction=intent.getStringExtra("upAction");
		// A missing "type" defaults to 2, meaning the DLC check; only 1 checks the main game.
		type=intent.getIntExtra("type", 2);
		ver=intent.getIntExtra("ver", 0);
		// 4 means in game; -1 means unknown, and shouUn then falls back to
		// DRemberValue.gameSuatus.
		gameSuatus=intent.getIntExtra("gameStutas", 4);//得到当前游戏的游戏状态
		// One checker runs per service; a repeated start only updates the fields it reads.
		if(checker==null){
			checker=new Thread(new runCheck());
			checker.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		if(checker!=null){
			checker.interrupt();
			checker=null;
		}
		super.onDestroy();
	}
	class runCheck implements Runnable{
		@Override
		public void run() {
			// Because the loop wakes every 10 minutes, a due check can run up to 10 minutes after
			// the 12 hours (43,200,000 ms) have passed.
			while(true){
				long nowTime=System.currentTimeMillis();//当前毫秒数
				if(time==0){
					time=nowTime;
					checkWeb();//检查版本
				}else if(nowTime-time>=1000*60*60*12){//大于12小时检查一次
					time=nowTime;
					checkWeb();//检查版本
				}
				try {
					Thread.sleep(1000*60*10);//睡眠10分钟
				} catch (InterruptedException e) {
					// The interrupt from onDestroy ends the loop here; an interrupt during
					// checkWeb is only seen at the next sleep.
					return;//服务已停止
				}
			}
		}
	}
	/**
	 * 到网页上检查大小，如果是自己的游戏则比较版本号。
	 */
	private void checkWeb(){
		String url="http://www.update.example/interapi/indiePack/v1/serial/get_serial_info?gindex="+gindex+"&client_type=2&pack_type=1";
		String json=OWeb.GetUrl(url);
		// An empty or missing reply skips the check; the next one comes after another 12 hours.
		if(json==null||json.equals("")){
		}else{
			//得到了字符
			try{
				JSONObject jo=new JSONObject(json);
				if(jo.optInt("status")==1){///有数据成功的时候
					if(type!=1){//检查更新DLC名字和大小
						JSONObject data_JO=jo.optJSONObject("data");
						JSONObject serial_JO=data_JO.optJSONObject("serial_info");
						String serial_name=serial_JO.optString("serial_name");
						String size_String=serial_JO.optString("size");
						// The reported size is passed through getZengliang before formatting.
						long size=DRemberValue.getZengliang(Integer.valueOf(size_String));
						String sizeText="";
						// Integer division truncates: 5,242,880 gives "5MB", 1,572,864 gives
						// "1MB", and anything up to 1,048,576 shows the under-1MB text.
						if(size>1048576){//MB
							long zeng=size/1024/1024;
							sizeText=zeng+"MB";
						}else{
							sizeText="小于1MB";
						}
						shouUn(serial_name+"("+sizeText+")");
					}else{//检查更新,主游戏
						JSONObject data_JO=jo.optJSONObject("data");
						JSONObject game_JO=data_JO.optJSONObject("game_info");
						Integer versions=Integer.valueOf(game_JO.optString("version"));//最新的版本号
						localVer=ver;//当前游戏的本地版本号
						System.out.println("localVer:"+localVer+":version:"+versions);
						// Versions 2 and 3 always notify; 0 or anything at or above the server
						// version stays silent; otherwise the local copy is older, so local 5
						// against server 7 notifies.
						if(localVer==2||localVer==3){//如果没下载显示最新的，并且需要更新到最新
							jisuanAndShow(jo);
						}else if(localVer==0||localVer>=versions){

						}else{
							//本地版本小于网络版本
							jisuanAndShow(jo);
						}
					}
				}
			}catch(Exception e){
				
			}catch (OutOfMemoryError o){
				
			}
		}
	}
	/**
	 * 计算并且显示在通知中
	 * @param jo
	 */
	private void jisuanAndShow(JSONObject jo){
		JSONObject data_JO=jo.optJSONObject("data");
		JSONObject serial_JO=data_JO.optJSONObject("serial_info");
		String serial_name=serial_JO.optString("serial_name");
		String size_String=serial_JO.optString("size");
		long size=DRemberValue.getZengliang(Integer.valueOf(size_String));
		String sizeText="";
		if(size>1048576){//MB
			long zeng=size/1024/1024;
			sizeText=zeng+"MB";
		}else{
			sizeText="小于1MB";
		}
		shouUn(serial_name+"("+sizeText+")");
	}
	/**
	 * 弹出提示消息
	 * @param name 更新内容
	 */
	@SuppressLint("NewApi")
	private void shouUn(String name){
		String hint="有更新了:"+name;
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intenta=new Intent();
		int tmpeStatus=gameSuatus==-1?DRemberValue.gameSuatus:gameSuatus;//如果.gameSuatus没有初始化，则使用DRemberValue的
		System.out.println("tmpeStatus:"+tmpeStatus);
		PendingIntent pi=null;
		if(tmpeStatus!=4){//没有处在游戏中
			intenta.setAction(upServerAction+"MupReceiver");
			// Fires the action built from upServerAction, for a receiver to handle.
			pi=PendingIntent.getBroadcast(this,0, intenta, 0);
		}else{//游戏中，跳转到游戏中
			intenta.setClass(this, MainActive.class);
			intenta.putExtra("ss", 1);//检查是否有更新在run界面，如果有立即获得最新消息
			pi=PendingIntent.getActivity(this, 0, intenta,0);//通知跳转到当前游戏的 MainActive
		}
		DRemberValue.ishaveUp=true;
		Notification notification = new Notification(R.drawable.ic_launcher, hint, System.currentTimeMillis());
		notification.setLatestEventInfo(this, this.name,hint , pi);//只要一个intent，就可以触发这个通知
		// The fixed id makes each new notice replace the previous one.
		notificationManager.notify(123, notification);//123为消息的id
		// Stopping the service runs onDestroy, which interrupts this checker thread, so the loop
		// ends at its next sleep.
		if(tmpeStatus!=4){//没有处在游戏中,需要关闭本身
			Intent cheInt=new Intent(this,CheckUpService.class);
			cheInt.setAction(upServerAction+"check");
			cheInt.setPackage(getPackageName());
			stopService(cheInt);
		}
	}
}
