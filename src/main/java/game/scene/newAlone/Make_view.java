/*
 * Shows a scaled background picture with a transparent tap area; tapping it builds a full-screen
 * web page overlay with its own back button on the Android UI thread. The field bt records whether
 * that overlay has been built, so update can choose between two exits. Each exit, from the
 * hardware back key or from the overlay's button, disposes the sprites, drops the view references
 * and switches XVal.scene to a new XSGame. The overlay exits also send empty message 0 to the
 * activity's handler_setCon.
 */
package game.scene.newAlone;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.orange.org_player_new_alone83480.normal.R;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSGame;

import main.box.data.DRemberValue;
import main.test.opalyer.OrgPlayerActivity;

@SuppressLint("NewApi")
public class Make_view extends SBase {
	/**
	 * Set only by InWeb.run; null means the web overlay was never built, which update uses to pick
	 * the short back-key exit.
	 */
	private Button bt;
	private LayoutInflater inflater;
	private ViewGroup.LayoutParams layoutParams;
	private View mainView;
	/**背景图*/
	private XSprite sprite;
	/**单击进入我的圈子*/
	private XButton joinButton;

	@Override
	public void Init() {
		sprite = new XSprite(XBitmap.ABitmap("system/newalone/APP_make.jpg"));
		sprite.x = 0;
		sprite.y = 0;
		sprite.scaleTo(0.75f, 0.75f, 1);
		sprite.setZ(10000);
		
		// A blank 226x75 bitmap with a fully transparent color gives an invisible hit area over
		// the background, placed at 366,421 and drawn two layers above it.
		joinButton = new XButton(XBitmap.CBitmap(226, 75), null, "", null, false, false, 0, new XColor(255, 255, 255, 0));
		joinButton.setX(366);
		joinButton.setY(421);
		joinButton.setZ(sprite.z + 2);
		joinButton.setFade(1, 1);
	}

	@Override
	public void dispose() {
		if (sprite != null) {
			sprite.dispose();
			sprite = null;
		}
		if (joinButton != null) {
			joinButton.dispose();
			joinButton = null;
		}
	}

	@Override
	public void update() {
		// Clearing BackButton consumes the press so the next scene does not see it again; with no
		// overlay only the sprites need disposing.
		if (XInput.BackButton && bt == null) {
			XInput.BackButton = false;
			dispose();
			XVal.scene = new XSGame();
		} else if (XInput.BackButton && bt != null) {
			XInput.BackButton = false;
			dispose();
			((OrgPlayerActivity) XVal.context).handler_setCon.sendEmptyMessage(0);
			bt = null;
			mainView = null;
			inflater = null;
			XVal.scene = new XSGame();
		}
		
		// The null check stops clicks being read after dispose; view work is posted with
		// runOnUiThread because Android views may only be touched on the UI thread.
		if (joinButton != null && joinButton.isClick()) {
			((OrgPlayerActivity) XVal.context).runOnUiThread(new InWeb());
		}
	}

	/**
	 * Runs on the UI thread and writes the outer scene's bt, mainView, inflater and layoutParams
	 * fields, which update and the back handlers read later.
	 */
	class InWeb implements Runnable {

		public InWeb() {
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void run() {
			inflater = ((OrgPlayerActivity) XVal.context).getLayoutInflater();
			mainView = (RelativeLayout) inflater.inflate(R.layout.make_dialog,
					null);
			bt = (Button) mainView.findViewById(R.id.a_back);
			WebView webView = (WebView) mainView.findViewById(R.id.webView);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染优先级
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);

			// When DRemberValue.BoxContext is null, the path stays null and that null is passed to
			// both setDatabasePath and setAppCachePath.
			String appCacheDir = null;
			if (DRemberValue.BoxContext != null)// 防止空指针
				appCacheDir = DRemberValue.BoxContext.getFilesDir().getAbsolutePath()
						+ "/webcache";
			webView.getSettings().setDatabasePath(appCacheDir);
			webView.getSettings().setAppCachePath(appCacheDir);

			webView.getSettings().setAppCacheEnabled(true);

			webView.loadUrl("http://community.example/");
			// The JavaScript interface named org_box is registered only on API level 17 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(InWeb.this, "org_box");
			}
			// Loading the URL in the same view and returning true keeps followed links inside this
			// WebView.
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			layoutParams = new ViewGroup.LayoutParams( // 设置全屏
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);

			layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.FILL_PARENT;

			// Same teardown as the back-key branch in update, run when the overlay's own back
			// button is pressed.
			bt.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View view) {
					dispose();
					((OrgPlayerActivity) XVal.context).handler_setCon.sendEmptyMessage(0);
					bt = null;
					mainView = null;
					inflater = null;
					XVal.scene = new XSGame();
				}
			});

			((OrgPlayerActivity) XVal.context).addContentView(mainView, layoutParams); // 绘制mainView，即WebView
		}

	}
}
