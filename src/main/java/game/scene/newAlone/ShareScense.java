/*
 * Shows a full-screen share panel over the game and passes the player's choice to ShareSDK. Init
 * starts a background thread that saves the bitmap from XGameValue.MakeScene as a PNG at
 * SharePath, then lays out six platform buttons with captions, a heading, a dimmed backdrop, a
 * close button and a status line. Each update polls the buttons; a matched click blanks the status
 * line and calls share, which builds platform-specific parameters on the Activity's UI thread.
 * ShareSDK reports back through onComplete, onCancel and onError, which write the outcome into the
 * status line. Closing disposes every sprite and replaces XVal.scene with a new XSGame.
 */
package game.scene.newAlone;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;

import java.io.File;
import java.util.HashMap;

import main.rbrs.OBitmap;
import main.rbrs.XGameValue;

public class ShareScense extends SBase implements PlatformActionListener  {
	private XButton but_close;
	/**
	 * Indexes line up with titles and icons, and each button's tag holds its title; butsClick
	 * matches that tag to recover the index.
	 */
	private XButton[] buts;//按钮
	private XSprite back;
	private XSprite Headtitle;//表题
	private String[] titles;
	private String[] icons;
	private XSprite[] xsTitles;//分享平台文字
	private XSprite botton_title;
	private String SharePath;//分享图片路径
	/**
	 * The text height is 1.2 times the system font size, and the width is one font size per
	 * character, so caption sprites are sized as character count times font size.
	 */
	private int textheigth, textwidth;

	//微博分享
	private void ShareWeibo(String content) {
		// The screenshot at SharePath goes with the text, and the listener is this scene, so the
		// Weibo result reaches the same callbacks as the other platforms.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(content);
		sp.setImagePath(SharePath);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.SSOSetting(true);
		weibo.setPlatformActionListener(this);
		weibo.SSOSetting(true);
		weibo.share(sp);
	}

	@SuppressWarnings("unused")
	private void SinaWeibiShowDialog(
			Platform platform, Platform.ShareParams sp, String content) {
		platform.SSOSetting(true);
		platform.share(sp);
	}

	private void butsClick(XButton but) {
		// The matched position in titles becomes the platform code for share; for example, tag
		// "QQ" equals titles[2], giving 2. An unmatched tag leaves -1, and the click does nothing.
		int platform = -1;//未匹配任何平台
		if (but.tag.toString().equals(titles[0])) {
			platform = 0;
		} else if (but.tag.toString().equals(titles[1])) {
			platform = 1;
		}else if (but.tag.toString().equals(titles[2])) {
			platform = 2;
		}else if (but.tag.toString().equals(titles[3])) {
			platform = 3;
		}else if (but.tag.toString().equals(titles[4])) {
			platform = 4;
		}else if(but.tag.toString().equals(titles[5])){
			platform = 5;
		}
		if (platform != -1) {
			// Blanks the previous result message before starting a new share.
			botton_title.clearBitmap();
			botton_title.drawText("", 0, 0,
					new XColor(255, 255, 255), XGameValue.CurFontSize,
					0, null);
			botton_title.updateBitmap();
			share(platform);
		}
	}

	private void cmdClose() {
		// Disposal runs before the scene is swapped, so this panel's sprites are released first.
		dispose();
		XVal.scene = new XSGame();
	}
	//platform:平台：0微信好友，1微信朋友圈，2QQ，3短信，4新浪微博，5QQ空间
	private void share(final int platform) {
		// Both values are read on the game thread when the click happens, and the UI-thread
		// runnable captures them; the cast fails if XVal.context is not an Activity.
		final String gameName =XGameValue.GameName;
		final int gindex=XGameValue.GameGindex;
		((Activity)XVal.context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// gindex appears in both the path and the starget parameter; sflag is left empty.
				final String shareUrl ="http://www.game-portal.example/game/"+gindex+"?&stype=1&starget="+gindex+"&sflag=";
				// QQ and QZone send a title link plus the screenshot. SMS sends text only. Weibo
				// goes through ShareWeibo. Both WeChat cases use the webpage share type.
				switch (platform) {
				case 2:{
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(gameName);
					sp.setTitleUrl(shareUrl); // 标题的超链接
					sp.setText("【" + gameName +"】快戳链接我们一起进入超好玩的游戏世界~（"+shareUrl+"）");
					sp.setImagePath(SharePath);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(ShareScense.this); // 设置分享事件回调
					qq.share(sp);
				}break;
				case 5:{
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(gameName);
					sp.setTitleUrl(shareUrl); // 标题的超链接
					sp.setText("曲折的剧情简直太过瘾，星河乐园【"+gameName+"】等你好久啦~拒绝旁观，戳我试玩~妙趣游戏世界等你体验~");
					sp.setImagePath(SharePath);
					Platform qq = ShareSDK.getPlatform(QZone.NAME);
					qq.setPlatformActionListener(ShareScense.this); // 设置分享事件回调
					qq.share(sp);
				}break;
				case 4:{
					String content="#星河乐园赛高#我在用星河乐园（安卓客户端）玩《 "+gameName+" 》呢~因为实在是太吸引人了，让我随时随地都想玩一玩[太开心]小伙伴们也要来一起玩哟（分享自@星河乐园中心）星河乐园（安卓客户端）下载地址:"+shareUrl;
					ShareWeibo(content);
				}break;
				case 3:{
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(gameName);
					sp.setText("我在玩星河乐园  #"+gameName+"#，快来跟我一起玩吧！（分享自@星河乐园中心）。游戏链接："+shareUrl);
					Platform shortMessage = ShareSDK.getPlatform(ShortMessage.NAME);
					shortMessage.setPlatformActionListener(ShareScense.this);
					shortMessage.share(sp);
				}break;
				case 0:
				{
					// The WeChat friends link is fixed and does not depend on gindex.
					final String shareUrl2="http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=YOUR_APP_ID&from=singlemessage&isTimeline=false&amp;actionFlag=0&params=pname%3Dcom.example.app%26versioncode%3D45%26channelid%3D%26actionflag%3D0&isappinstalled=0";
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setTitle(gameName);
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setText("【"+gameName+"】+看脸还是拼实力？(*/ω＼*)他与她的命运，现在换你来掌控啦~小星喊你进入超好玩哒游戏世界~戳链接全部带走~（"+shareUrl2+"）");
					sp.setImagePath(SharePath);
					sp.setUrl(shareUrl2);
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					wechat.setPlatformActionListener(ShareScense.this);
					wechat.share(sp);
				}
				break;
				case 1:{
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setText("我在星河乐园（安卓版）玩【 "+gameName+" 】已废寝忘食,遇到这么好玩的游戏实在是运气呢，你也快加入进来吧");
					sp.setShareType(Platform.SHARE_WEBPAGE);
					// Moments uses a remote image URL, not the local screenshot.
					sp.setImageUrl("http://p4.so.qhimg.com/bdr/_240_/t018349127914f495ce.jpg");
					Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
					sp.setUrl(shareUrl);
					wechatMoments.setPlatformActionListener(ShareScense.this); // 设置分享事件回调
					// 执行图文分享
					wechatMoments.share(sp);
				}break;
				}
			}
		});

	}

	@Override
	public void Init() {
		// The path depends only on GamePath, so each opening of the panel rewrites the same file.
		SharePath =XGameValue.GamePath + "aa" + ".png" + 0;
		// Deleting first means the saved PNG always comes from this capture; the save runs
		// alongside the rest of Init.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file=new File(SharePath);
				if(file.exists()){
					file.delete();
				}
				Bitmap bmp=XGameValue.MakeScene();
				OBitmap.saveALLPathBmp(SharePath,bmp,Bitmap.CompressFormat.PNG);
			}
		});
		thread.start();
		System.out.println("ShareScense.Init()");
		textheigth = (int) (XGameValue.data.System.FontSize * 1.2);
		textwidth = XGameValue.data.System.FontSize;
		// The order must match icons and the platform codes in share: 0 WeChat friends through 5
		// QZone.
		titles = new String[]{"微信好友", "微信朋友圈", "QQ", "短信", "新浪微博", "QQ空间"};
		icons = new String[]{
				"system/share/share_weichar.png",
				"system/share/share_friend_circle.png",
				"system/share/share_qq.png",
				"system/share/share_message.png",
				"system/share/share_sinaweibo.png",
				"system/share/share_qq_zone.png"};
		// Initialises the SDK with the context before any share can call getPlatform.
		ShareSDK.initSDK(XVal.context);
		buts = new XButton[titles.length];
		xsTitles = new XSprite[titles.length];
		for (int i = 0; i < buts.length; i++) {
			buts[i] = new XButton(XBitmap.ABitmap(icons[i]),
					null, "", null,false,false,
					XGameValue.data.System.textType,
					XGameValue.data.System.teShadowColor);
			// temp is the column, 0 to 2, in both rows; for example, i = 4 gives column 1. X
			// splits the width into seven button widths and uses the odd slots. With GWidth 700
			// and width 100, the columns fall at x = 100, 300 and 500.
			int temp=i>2?i-3:i;
			buts[i].setX((XVal.GWidth - buts[0].width() * 7) / 2
					+ buts[0].width() * (temp * 2 + 1));
			// The free height is the screen height minus two buttons and three text lines, split
			// into three gaps. With GHeight 600, button height 100 and textheigth 20, the gap is
			// (600-200-60)/3 = 113. Row 0 sits at 133 and row 1 at 226+100+40 = 366.
			buts[i].setY(i<3?
					(XVal.GHeight - buts[0].height() * 2 - textheigth * 3) / 3
					+ textheigth:
						(XVal.GHeight - buts[0].height() * 2 - textheigth * 3) / 3 * 2
								+ buts[0].height() + textheigth * 2);
			buts[i].setZ(10004);
			buts[i].tag = titles[i];
			// Buttons start fully transparent and get fade target 1.
			buts[i].setOpactiy(0);
			buts[i].setFade(1,0);
			buts[i].isMoved=false;
			buts[i].setVisible(true);
			//标题
			xsTitles[i] = new XSprite(textwidth * titles[i].length(),
					textheigth, new XColor(0, 0, 0, 0));
			// The caption is centred horizontally under its button and starts right at the
			// button's bottom edge.
			xsTitles[i].x = buts[i].getX()
					+ (buts[i].width() - xsTitles[i].width) / 2;
			xsTitles[i].y = buts[i].getY() + buts[i].height();
			xsTitles[i].setZ(10004);
			xsTitles[i].opacity = 0;
			xsTitles[i].fadeTo(1, 0);
			xsTitles[i].visible = true;
			xsTitles[i].drawText(titles[i], 0, 0,
					new XColor(255, 255, 255),
					XGameValue.CurFontSize, 0, null);
		}
		//表题
		Headtitle = new XSprite(textwidth * "分享到...".length(),
				textheigth, new XColor(0, 0, 0, 0));
		Headtitle.x = buts[0].getX();
		// The heading is centred vertically in the space above the first row.
		Headtitle.y = (buts[0].getY() - Headtitle.height) / 2;
		Headtitle.setZ(10004);
		Headtitle.opacity = 0;
		Headtitle.fadeTo(1, 0);
		Headtitle.drawText("分享到...", 0, 0,
				new XColor(255, 255, 255),
				XGameValue.CurFontSize, 0, null);
		Headtitle.visible = true;
		//背面
		back = new XSprite(XVal.GWidth, XVal.GHeight,
				new XColor(55, 55, 55, 230));
		back.x = 0;
		back.y = 0;
		back.setZ(10001);
		back.opacity = 0;
		back.fadeTo(1, 0);
		back.visible = true;
		//关闭按钮
		but_close = new XButton(XBitmap.ABitmap("system/other/close_update.png"),
				null,"", null, false,false,
				XGameValue.data.System.textType,
				XGameValue.data.System.teShadowColor);
		// Places the close button's left edge at the midpoint of the margin right of column 2;
		// with GWidth 700 and buts[2] at 500 and 100 wide, x = 650.
		but_close.setX(XVal.GWidth
				- (XVal.GWidth - buts[2].getX()
						- buts[2].width()) / 2);
		but_close.setY(Headtitle.y);
		but_close.setZ(10004);
		but_close.setOpactiy(0);
		but_close.setFade(1,0);
		but_close.isMoved=false;
		but_close.setVisible(true);
		//底部标题
		botton_title = new XSprite(
				XVal.GWidth - buts[0].getX(), textheigth,
				new XColor(0, 0, 0, 0));
		botton_title.x = buts[0].getX();
		// xsTitles[3] is the first caption of the second row, so the status line is centred in the
		// space below that row.
		int ytemp=xsTitles[3].y+xsTitles[3].height;
		botton_title.y = (XVal.GHeight - ytemp - textheigth)
				/ 2 + ytemp;
		botton_title.setZ(10004);
		botton_title.opacity = 0;
		botton_title.fadeTo(1, 0);
	}

	@Override
	public void dispose() {
		// The null checks and nulling of the single sprites let dispose run twice. The callbacks
		// also use a null botton_title to detect a closed panel.
		if (back != null) {
			back.dispose();
			back = null;
		}
		if (but_close != null) {
			but_close.dispose();
			but_close = null;
		}
		for (XButton xButton : buts) {
			if (xButton != null) {
				xButton.dispose();
			}
		}
		if(Headtitle!=null){
			Headtitle.dispose();
			Headtitle=null;
		}
		for (XSprite xSprite : xsTitles) {
			if(xSprite!=null){
				xSprite.dispose();
			}
		}
		if (botton_title != null) {
			botton_title.dispose();
			botton_title = null;
		}
	}

	@Override
	public void update() {
		updateButton();
		// Clears the back-button flag so one press closes the panel only once.
		if (but_close!=null&&(but_close.isClick()||XInput.BackButton)) {
			XInput.BackButton = false;
			cmdClose();
		}
	}

	private void updateButton() {
		for (XButton but : buts) {
			if (but != null&&but.isClick()) {
				butsClick(but);
			}
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// A result that arrives after the panel closed has nothing to show on.
		if (botton_title == null) return;
		System.out.println("ShareScense.onCancel()");
		System.out.println(platform.getName());
		// Cancellation replaces the status text with a cancelled-share message.
		botton_title.clearBitmap();
		botton_title.drawText("取消了分享", 0, 0,
				new XColor(255, 255, 255), XGameValue.CurFontSize,
				0, null);
		botton_title.updateBitmap();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (botton_title == null) return;
		System.out.println("ShareScense.onComplete()");
		botton_title.clearBitmap();
		botton_title.drawText("分享成功", 0, 0,
				new XColor(255, 255, 255), XGameValue.CurFontSize,
				0, null);
		botton_title.updateBitmap();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (botton_title == null) return;
		System.out.println("ShareScense.onError()");
		//微信平台出错时提示需安装微信
		if (platform.getName().equals("Wechat")
				||platform.getName().equals("WechatMoments")) {
			botton_title.clearBitmap();
			botton_title.drawText("亲，手机必须安装微信才能分享哦。", 0, 0,
					new XColor(255, 255, 255), XGameValue.CurFontSize,
					0, null);
			botton_title.updateBitmap();
		}else{
			botton_title.clearBitmap();
			botton_title.drawText("分享失败", 0, 0,
					new XColor(255, 255, 255), XGameValue.CurFontSize,
					0, null);
			botton_title.updateBitmap();
		}
	}
}
