/*
 * Shares a game through ShareSDK to one of six targets: WeChat friends, WeChat Moments, QQ, QZone,
 * SMS or Sina Weibo. One constructor writes a given bitmap to a local file on a background thread;
 * the other takes an existing file path. show passes a target flag to share, which builds
 * ShareParams for that target on the UI thread and sends it. The platform callbacks report
 * success, failure or cancel, with the platform name, to the OnShareFinish supplied at
 * construction.
 */
package game.scene.newAlone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.util.HashMap;

import main.box.data.DRemberValue;
import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

class AdetailShare  implements PlatformActionListener {

	/**
	 * Must be an Activity, because share casts it before calling runOnUiThread.
	 */
	private Context mContext;
	// 分享图片路径
	private String SharePath = DRemberValue.PathBase + "share.png0";
	/**
	 * Flags accepted by show. Any other value matches no case, so nothing is shared and no
	 * callback fires.
	 */
	private final int WEICHAR_FRIEND = 0, WEICHAR_CIRCLE = 1, QQ_FRIEND = 2,
			MESSAGE = 3, WEIBO = 4,QQ_ZOZE=5;
	/**
	 * Result codes passed as shareflag to OnShareFinish.
	 */
	private final int SHARE_SUCCESS = 1, SHARE_FAIL = 2, SHARE_CANCEL = 3;
	private OnShareFinish shareFinis;
	private String gameName = "";
	/**
	 * The game id placed twice in the link that share builds.
	 */
	private int gindex;
	private String BathUrl = "http://www.game-portal.example/game/";
	private String shareImageUrl = "";

	public AdetailShare(Context pcontext, Bitmap bitmap, OnShareFinish finish) {

		this.mContext = pcontext;
		ShareSDK.initSDK(mContext);
		
		this.gindex = XGameValue.GameGindex;
		 SharePath = DRemberValue.PathBase+"share.png0";
		// The PNG is written off the calling thread, so the file is not guaranteed to exist when
		// the constructor returns.
		new Thread(new Runnable() {
			@Override
			public void run() {

				File f = new File(SharePath);
				// Any earlier file at the path is removed before the new bitmap is saved.
				if (f.exists()) {
					f.delete();
				}
				OBitmap.saveALLPathBmp(SharePath, bitmap,
						CompressFormat.PNG);
			}
		}).start();
		this.gameName = XGameValue.GameName;
		shareFinis = finish;
	}

	/**
	 * Uses the caller's image file as given; nothing is written here.
	 */
	public AdetailShare(Context pcontext, String sharePath,
			String shareImageUrl, OnShareFinish finish) {

		this.mContext = pcontext;
		ShareSDK.initSDK(mContext);
		this.gindex = XGameValue.GameGindex;

		this.SharePath = sharePath;

		this.gameName = XGameValue.GameName;
		this.shareImageUrl = shareImageUrl;
		shareFinis = finish;
	}

	/**
	 * The Weibo text already contains the link, so only text and image path are set.
	 */
	private void ShareWeibo(final String sharestr_title) {
		final cn.sharesdk.framework.Platform.ShareParams sp = new cn.sharesdk.framework.Platform.ShareParams();
		sp.setText(sharestr_title);
		sp.setImagePath(this.SharePath);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.SSOSetting(true);
		weibo.setPlatformActionListener(this);
		SinaWeibiShowDialog(weibo, sp, sharestr_title);

	}

	private void SinaWeibiShowDialog(Platform weibo, ShareParams sp,
			String sharestr_title) {
		weibo.SSOSetting(true);

		weibo.share(sp);
	}

	/**
	 * shareflag is one of SHARE_SUCCESS, SHARE_FAIL or SHARE_CANCEL, and mediaName is the
	 * platform's name.
	 */
	public interface OnShareFinish {
		public void OnFinish(int shareflag, String mediaName);
	}

	/**
	 * Runs on the UI thread because mContext's Activity posts the Runnable there.
	 */
	private void share(final int toShareFlag) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The link is BathUrl, the id, then stype=1, starget=id, and an empty sflag; with
				// gindex 123 it ends in "123?&stype=1&starget=123&sflag=".
				String url = BathUrl + gindex + "?&stype=1&starget=" + gindex
						+ "&sflag=";
				ShareParams sp = null;

				switch (toShareFlag) {
				case WEICHAR_FRIEND: {
					sp = new ShareParams();
					sp.setTitle(gameName);
					sp.setShareType(4);
					sp.setText("【"
							+ gameName
							+ "】+看脸还是拼实力？(*/ω＼*)他与她的命运，现在换你来掌控啦~小星喊你进入超好玩哒游戏世界~戳链接全部带走~（http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.opalyer%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0）");
					sp.setImagePath(SharePath);
					// WeChat friends replaces the built link with a fixed one, so gindex does not
					// reach this target.
					url = "http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dmain.opalyer%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0";
					sp.setUrl(url);
					Platform weichar = ShareSDK
							.getPlatform(Wechat.NAME);
					weichar.setPlatformActionListener(AdetailShare.this);
					weichar.share(sp);

					break;
				}
				case WEICHAR_CIRCLE: {
					sp = new ShareParams();
					// Moments gets only a title, the image and the built link, with no body text.
					sp.setTitle("我在星河乐园（安卓版）玩【 " + gameName
							+ " 】已废寝忘食,遇到这么好玩的游戏实在是运气呢，你也快加入进来吧");
					sp.setShareType(4);
					sp.setImagePath(SharePath);
					Platform weixin = ShareSDK
							.getPlatform(WechatMoments.NAME);
					sp.setUrl(url);
					weixin.setPlatformActionListener(AdetailShare.this);
					weixin.share(sp);

					break;
				}
				case QQ_FRIEND: {
					sp = new ShareParams();
					sp.setTitle(gameName);
					sp.setTitleUrl(url);
					sp.setText("【" + gameName + "】快戳链接我们一起进入超好玩的游戏世界~（"
							+ url + "）");
					sp.setImagePath(SharePath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(AdetailShare.this);
					qq.share(sp);
					break;
				}
				case QQ_ZOZE: {
					sp = new ShareParams();
					sp.setTitle(gameName);
					sp.setTitleUrl(url);
					// QZone text has no link; the link reaches it only through setTitleUrl.
					sp.setText("曲折的剧情简直太过瘾，星河乐园【" + gameName + "】等你好久啦~拒绝旁观，戳我试玩~妙趣游戏世界等你体验~");
					sp.setImagePath(SharePath);
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(AdetailShare.this);
					qzone.share(sp);
					break;
				}
				case MESSAGE: {
					// SMS sets a title and text that embed the link; no image path is set.
					sp = new ShareParams();
					sp.setTitle(gameName);
					sp.setText("我在玩星河乐园  #"
							+ gameName
							+ "#"
							+ "，快来跟我一起玩吧！（分享自@星河乐园）。游戏链接："
							+ url + "");
					Platform message = ShareSDK
							.getPlatform(ShortMessage.NAME);
					message.setPlatformActionListener(AdetailShare.this);
					message.share(sp);
					break;
				}
				case WEIBO: {
					// sp stays null here, because ShareWeibo builds its own ShareParams.
					String str = "#星河乐园赛高#我在用星河乐园（安卓客户端）玩《 "
							+ gameName
							+ " 》呢~因为实在是太吸引人了，让我随时随地都想玩一玩[太开心]小伙伴们也要来一起玩哟（分享自@星河乐园）星河乐园（安卓客户端）下载地址:"
							+ url + "";
					ShareWeibo(str);
					break;
				}

				}
			}
		});

	}

	public void show(int flag) {
		share(flag);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback reports its own result code with the platform name.
		shareFinis.OnFinish(SHARE_CANCEL, platform.getName());

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The result map is ignored; only the platform name is passed on.
		shareFinis.OnFinish(SHARE_SUCCESS, platform.getName());

	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		shareFinis.OnFinish(SHARE_FAIL, platform.getName());
	}

}
