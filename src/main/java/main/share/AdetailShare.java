/*
 * Shows a share sheet for one game and posts it to WeChat friends, WeChat Moments, QQ, SMS, Sina
 * Weibo or QZone through ShareSDK. Both constructors initialise the SDK and build the sheet. A
 * tapped button runs share on the UI thread with that platform's own text, link and image, and
 * Weibo goes through an extra confirmation dialog first. This object is the listener on every
 * platform, so SDK results arrive in onComplete, onError and onCancel, which post them to
 * shareFinishHandler. That handler toasts the outcome and dismisses the sheet, and only on success
 * it triggers the OnShareFinish callback via handler.
 */
package main.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.orange.org_player_new_alone83480.normal.R;

import java.io.File;
import java.util.HashMap;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;

public class AdetailShare implements PlatformActionListener {

	/**
	 * Local image file attached to QQ, QZone and Weibo shares. The second constructor replaces it
	 * with the caller's path.
	 */
	private String SharePath = DRemberValue.PathBase + "share.png0";// 截屏路径
	private int gindex;// 游戏id
	private View view;
	private View shareView;
	private Dialog dialog;// 分享弹出框
	private Dialog shareDialog;
	private Dialog SinaWeiboDialog;// 新浪微博分享dialog
	private Context mContext;
	private final int WEICHAR_FRIEND = 0; // 微信好友
	private final int WEICHAR_CIRCLE = 1; // 微信朋友圈
	private final int QQ_FRIEND = 2; // QQ朋友
	private final int MESSAGE = 3; // 短信
	private final int WEIBO = 4; // 新浪微博
	private final int QQ_ZOZE = 5; // QQ空间
	private final int SHARE_SUCCESS = 1; // 分享成功
	private final int SHARE_FAIL = 2; // 分享失败
	private final int SHARE_CANCEL = 3; // 分享取消
	/**
	 * Optional callback run through handler after a successful share or after ShareGame; it may be
	 * null.
	 */
	private OnShareFinish shareFinish;
	private String gameName = "";
	/**
	 * Base of the game link; share appends the game id and a query string to it.
	 */
	private String BathUrl = "http://www.games.example/game/";
	private Bitmap shareBitmap;
	int num[] = new int[8];
	private int colors[] = {
			Color.parseColor("#03a200"),
			Color.parseColor("#f1765a"),
			Color.parseColor("#5594da"),
			Color.parseColor("#00a019"),
			Color.parseColor("#d13d3d"),
			Color.parseColor("#1f9ce4"),
			Color.parseColor("#1f9ce4"),
			Color.parseColor("#ff6600"),
			Color.parseColor("#434343")
	};

	public AdetailShare(Context _context,int gindex,Bitmap shareBitmap,String gameName){
		mContext = _context;
		ShareSDK.initSDK(mContext);
		this.gindex=gindex;
		this.SharePath =DRemberValue.PathBase + "share.png0";
		this.shareBitmap=shareBitmap;
		
		// Deletes any old file and writes the bitmap as a PNG on a worker thread. The constructor
		// does not wait for the write to finish.
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				File mFile = new File(SharePath);
				if(mFile.exists()){
					mFile.delete();
				}
				OBitmap.saveALLPathBmp(SharePath,shareBitmap , Bitmap.CompressFormat.PNG);
			}
		}).start();

		this.gameName= gameName;
		this.init();
	}
/**
 * Image URL used by both WeChat shares. It stays empty when the object is built from a bitmap.
 */
private String shareImageUrl="";
	/**
	 * Uses an existing image file and a remote image URL as given; nothing is written to disk.
	 */
	public AdetailShare(Context _context, int gindex, String sharePath,String gameName,String shareImageUrl) {
		mContext = _context;
		ShareSDK.initSDK(mContext);
		this.gindex = gindex;
		this.SharePath = sharePath;
		this.gameName= gameName;
		this.shareImageUrl=shareImageUrl;
		this.init();
		
	}
	
	
	
	/**
	 * 分享结果的Msg
	 */
	Handler shareFinishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The handler runs on the thread that created this object, whichever thread the
				// SDK callback posted from, so toasts and dismissal happen there.
				if (msg.what == SHARE_SUCCESS) {
					Platform pf = (Platform) msg.obj;
					// A Weibo share made without the installed client gets a success toast here;
					// other successful shares show no toast.
					if (pf.getName().equals("SinaWeibo") && !pf.isClientValid()) {
						Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					}
					// Only success reaches the OnShareFinish callback; failure and cancel just
					// toast.
					handler.sendMessage(handler.obtainMessage());
				}

				if (msg.what == SHARE_FAIL) {
					Platform pf = (Platform) msg.obj;
					// Any WeChat or Moments failure is reported as the app not being installed,
					// whatever the real cause.
					if (pf.getName().equals("Wechat")) {
						Toast.makeText(mContext, "亲，手机必须安装微信才能分享哦。", Toast.LENGTH_SHORT).show();
					} else if (pf.getName().equals("WechatMoments")) {
						Toast.makeText(mContext, "亲，手机必须安装微信才能分享哦。", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					}
				}

				if (msg.what == SHARE_CANCEL) {
					Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
				}
				// The sheet is dismissed for every result. The catch keeps a null platform, or any
				// other error, from escaping the handler.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Invokes the listener set by SetOnFinish, if there is one; the message content is
		// ignored.
		public void handleMessage(android.os.Message msg) {
			if (shareFinish != null) {
				shareFinish.OnFinish();
			}
		};
	};
	public static interface OnShareFinish {
		public void OnFinish();
	}
	
	//新浪微博分享
	private void ShareWeibo(String shareText){
		// Builds the Weibo params but does not post yet; the post is sent only when the user
		// confirms in the dialog.
		final Platform.ShareParams params = new Platform.ShareParams();
		params.setText(shareText);
		params.setImagePath(this.SharePath);
		final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.SSOSetting(true);
		weibo.setPlatformActionListener(this);
		SinaWeibiShowDialog(weibo,params,shareText);
	}
	
	//弹出分享微博框
	private void SinaWeibiShowDialog(final Platform weibo,final Platform.ShareParams params,String shareText){
		// Requires mContext to be an Activity, because the inflater is taken from it.
		final LinearLayout pop = (LinearLayout) ((Activity)mContext).getLayoutInflater().inflate(R.layout.sina_weibo_share_layout, null);
		TextView shareText_text = (TextView) pop.findViewById(R.id.share_text);
		shareText_text.setText(shareText);
		ImageView cancel = (ImageView) pop.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so it refers to the dialog created below even
				// though this listener is registered first.
				if (SinaWeiboDialog.isShowing()) {
					SinaWeiboDialog.cancel();
				}
			}
		});
		ImageView share_image = (ImageView) pop.findViewById(R.id.share_image);
		// The preview is loaded from SharePath, so that file must already exist for an image to
		// appear.
		share_image.setImageBitmap(OBitmap.LoadBitampAllPath(SharePath));
		Button sina_share = (Button) pop.findViewById(R.id.sina_share);
		sina_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView status = (TextView) pop.findViewById(R.id.status);
				status.setVisibility(View.VISIBLE);
				weibo.SSOSetting(true);
				// The result arrives later through this object's listener methods; the dialog
				// closes at once without waiting.
				weibo.share(params);
				SinaWeiboDialog.cancel();
			}
		});

		SinaWeiboDialog = new Dialog(mContext, R.style.Theme_dialog);
		SinaWeiboDialog.setCancelable(true);
		SinaWeiboDialog.setCanceledOnTouchOutside(true);
		SinaWeiboDialog.setContentView(pop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		SinaWeiboDialog.show();
	}
	

	// 分享的弹出框
	private void init() {
		dialog = new Dialog(mContext, R.style.Theme_dialog);
		// The Activity cast means this class works only with an Activity context, and the layout's
		// root must be a ViewGroup for the cast below.
		view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.alone_share_layout, null);
		dialog.setContentView(view);
		// The buttons under the heading are the platforms 0 to 5, in the order of the codes above.
		ViewGroup buttons = (ViewGroup) view;
		// Child 0 is skipped and child i maps to platform i - 1; for example, child 3 gives
		// QQ_FRIEND (2). A child past the sixth would reach share's default case and do nothing.
		for (int i = 1; i < buttons.getChildCount(); i++) {
			// Copied into a final local so each listener captures its own platform code.
			final int platform = i - 1;
			buttons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(platform);
				}
			});
		}
		// The window attributes are read, given center gravity and written back.
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Does all the work on the UI thread, which the Weibo path needs because it creates and shows
	 * a Dialog.
	 */
	private void share(final int platform) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Game link: the base, the id, then a query with stype=1, starget set to the same
				// id and an empty sflag. For id 42 it ends in "42?&stype=1&starget=42&sflag=".
				String Url = BathUrl + gindex + "?&stype=1&starget=" + gindex + "&sflag=";
				switch (platform) {
				case WEICHAR_FRIEND:
					// WeChat friends get a fixed text and fixed link instead of the game link,
					// with the image taken from shareImageUrl.
					final Platform.ShareParams vparam = new Platform.ShareParams();
					vparam.setTitle(gameName);
					vparam.setShareType(4);
					vparam.setText("【"+gameName+"】+看脸还是拼实力？(*/ω＼*)他与她的命运，现在换你来掌控啦~小星喊你进入超好玩哒游戏世界~戳链接全部带走~（http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.opalyer%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0）");
					vparam.setImageUrl(shareImageUrl);
					vparam.setUrl("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.opalyer%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0");
					Platform biz = ShareSDK.getPlatform(Wechat.NAME);
					biz.setPlatformActionListener(AdetailShare.this);
					biz.share(vparam);
					break;
				case WEICHAR_CIRCLE:
					String content = "我在星河游戏（安卓版）玩【 "+ gameName+" 】已废寝忘食,遇到这么好玩的游戏实在是运气呢，你也快加入进来吧";
					final Platform.ShareParams wechatParam = new Platform.ShareParams();
					// Moments use the whole sentence as the title and link to the game page.
					wechatParam.setTitle(content);
					wechatParam.setShareType(4);
					wechatParam.setImageUrl(shareImageUrl);
					Platform pf = ShareSDK.getPlatform(WechatMoments.NAME);
					wechatParam.setUrl(Url);
					pf.setPlatformActionListener(AdetailShare.this);
					pf.share(wechatParam);

					break;
				case QQ_FRIEND:
					final Platform.ShareParams qparam = new Platform.ShareParams();
					qparam.setTitle(gameName);
					qparam.setTitleUrl(Url);
					qparam.setText("【"+gameName+"】快戳链接我们一起进入超好玩的游戏世界~（"+Url+"）");
					// QQ and QZone attach the local file at SharePath instead of an image URL.
					qparam.setImagePath(SharePath);
					Platform pf2 = ShareSDK.getPlatform(QQ.NAME);
					pf2.setPlatformActionListener(AdetailShare.this);
					pf2.share(qparam);
					break;
				case MESSAGE:
					// SMS sends text only, with the game link embedded in the text.
					String content3 = "我在玩星河游戏  #"+gameName+"#，快来跟我一起玩吧！（分享自@星河游戏中心）。游戏链接："+Url;
					final Platform.ShareParams messageParam = new Platform.ShareParams();
					messageParam.setTitle(gameName);
					messageParam.setText(content3);
					Platform pf3 = ShareSDK.getPlatform(ShortMessage.NAME);
					pf3.setPlatformActionListener(AdetailShare.this);
					pf3.share(messageParam);
					break;
				case WEIBO:
					String weiboContent = "#星河游戏赛高#我在玩《 "+gameName+" 》~因为实在是太吸引人了，让我随时随地都想玩一玩[太开心]小伙伴们也要来一起玩哟（分享自@星河游戏中心）星河游戏（安卓客户端）下载地址:"+Url;
					// Weibo is not posted here; ShareWeibo opens the confirmation dialog first.
					ShareWeibo(weiboContent);
					break;
				case QQ_ZOZE:
					String content2 ="曲折的剧情简直太过瘾，星河游戏【"+gameName+"】等你好久啦~拒绝旁观，戳我试玩~妙趣游戏世界等你体验~";
					final Platform.ShareParams param = new Platform.ShareParams();
					param.setTitle(gameName);
					param.setTitleUrl(Url);
					param.setText(content2);
					param.setImagePath(SharePath);
					Platform pf4 = ShareSDK.getPlatform(QZone.NAME);
					pf4.setPlatformActionListener(AdetailShare.this);
					pf4.share(param);
					break;
				default:
					break;
				}
			}
		});
	}

	public void AddPoint() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			}
		}).start();
		
	}
	public void SetOnFinish(OnShareFinish Finish) {
		this.shareFinish = Finish;
	}

	// 弹出分享对话框
	public void show() {
		// Calls show only when the sheet is hidden, so an open sheet is not shown twice.
		if (dialog.isShowing() == false) {
			dialog.show();
		}
	}

	public void ShareGame() {
		// Fires the OnShareFinish callback directly, without sharing to any platform.
		handler.sendMessage(handler.obtainMessage());
	}

	// ---------------SharSDK的回调方法----------------------
	@Override
	public void onCancel(Platform platform, int action) {
		// Each SDK callback only forwards the platform and a result code to shareFinishHandler,
		// which does the UI work.
		Message msg = shareFinishHandler.obtainMessage();
		msg.obj = platform;
		msg.what = SHARE_CANCEL;
		shareFinishHandler.sendMessage(msg);
		System.out.println("onCancel:"+platform+":SHARE_CANCEL:"+SHARE_CANCEL);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = shareFinishHandler.obtainMessage();
		msg.obj = platform;
		msg.what = SHARE_SUCCESS;
		shareFinishHandler.sendMessage(msg);
		System.out.println("onComplete:"+platform+":SHARE_CANCEL:"+SHARE_CANCEL);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {

		// The cause t is dropped; only the platform name decides which failure toast appears.
		Message msg = shareFinishHandler.obtainMessage();
		msg.what = SHARE_FAIL;
		msg.obj = platform;
		shareFinishHandler.sendMessage(msg);
		System.out.println("onError:"+platform+":SHARE_CANCEL:"+SHARE_CANCEL);
	}

}
