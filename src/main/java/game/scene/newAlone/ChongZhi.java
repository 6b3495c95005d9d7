/*
 * Lets the player buy a flower pack. Init draws a panel with three pack buttons, two payment
 * buttons and a close button. A payment click sets gettingUrl and asks GetUrl for payment info
 * through handler. handler runs on the main looper: it starts a WeChat or Alipay payment, passing
 * itself as the callback, and on a later success message records the flowers. Results reach the
 * screen through the volatile message field, which update draws and clears.
 */
package game.scene.newAlone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import es7xa.rt.XBitmap;
import es7xa.rt.XButton;
import es7xa.rt.XColor;
import es7xa.rt.XInput;
import es7xa.rt.XSprite;
import es7xa.rt.XVal;

import ex7xa.game.scene.SBase;

import game.scene.XSCUI;
import game.scene.XSGame;

import main.alipay.GetUrl;
import main.alipay.PailyByWebChat;
import main.alipay.PayOrder;
import main.box.data.DRemberValue;
import main.flower.SendFlower;
import main.rbrs.XGameValue;
import main.zhangyue.MyUtils;

/**
 * 
 *<br><br>*<b>类型</b>：场景<br> 
 *<b>作用:</b>鲜花充值：选择鲜花包，通过支付宝或微信支付，支付成功后记录鲜花<br>
 */
public class ChongZhi extends SBase {
	/** 鲜花包的价格（元），每元10朵 */
	private static final int[] PACKS = { 6, 30, 98 };
	/**
	 * A 30 RMB pack gives 300 flowers.
	 */
	private static final int FLOWERS_PER_RMB = 10;
	/**
	 * The what code given to PayOrder and checked when its result message arrives.
	 */
	private static final int ALIPAY_RESULT = 9000;
	private XSprite back, title, status;
	private XButton[] packs;
	private XButton alipay, wechat, close;
	private int selected;
	private boolean byWechat, gettingUrl;
	/** 主线程得到的结果，在update里显示 */
	private volatile String message;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The pack selected when the message arrives decides the amount.
			int rmb = PACKS[selected];
			// The first message after a click answers the payment info request. Later messages are
			// payment results.
			if (gettingUrl) {
				gettingUrl = false;
				// 3002 marks usable payment info; any other code ends the attempt with a failure
				// text.
				if (msg.what != 3002) {
					message = "获取支付信息失败，请检查网络后重试";
				} else if (byWechat) {
					PailyByWebChat pay = new PailyByWebChat();
					pay.prePayMessage(DRemberValue.apliayChannel, rmb);
					pay.goToPay("13", this);
				} else {
					try {
						new PayOrder(XVal.context).pay(this, rmb, ALIPAY_RESULT);
					} catch (Exception e) {
						// 没有商户密钥时签名为空，订单无法生成
						System.out.println("ChongZhi alipay:" + e.toString());
						message = "支付没有完成，鲜花没有变化";
					}
				}
			} else if (msg.what == 10010 || (msg.what == ALIPAY_RESULT
					&& String.valueOf(msg.obj).contains("resultStatus={9000}"))) {
				MyUtils.writeFlowers(rmb * FLOWERS_PER_RMB, SendFlower.COIN_BUY_FLOWERS);
				// Re-reads the stored count so the title can show the new total.
				MyUtils.readFlowers();
				message = "充值成功，获得" + rmb * FLOWERS_PER_RMB + "朵鲜花";
			} else {
				message = "支付没有完成，鲜花没有变化";
			}
		}
	};

	/** 纯色图 */
	static Bitmap box(int w, int h, XColor color) {
		Bitmap b = XBitmap.CBitmap(w, h);
		b.eraseColor(color.CColor());
		return b;
	}

	/** 文字精灵 */
	static XSprite label(String text, int x, int y, int z) {
		// The bitmap spans from x to the screen's right edge and is 40 pixels tall.
		XSprite s = new XSprite(XBitmap.CBitmap(XVal.GWidth - x, 40));
		s.x = x;
		s.y = y;
		s.setZ(z);
		s.drawText(text, 0, 0, new XColor(255, 255, 255), 26, 0, null);
		return s;
	}

	static XButton button(String name, int x, int y, int w) {
		// Blue normal image and orange pressed image, both 60 pixels tall.
		XButton b = new XButton(box(w, 60, new XColor(60, 110, 200)), box(w, 60, new XColor(240, 150, 40)), name,
				null, false, false, 0, null);
		b.setX(x);
		b.setY(y);
		b.setZ(10003);
		return b;
	}

	@Override
	public void Init() {
		back = new XSprite(XVal.GWidth, XVal.GHeight, new XColor(30, 30, 40, 230));
		back.setZ(10001);
		title = label("鲜花充值　当前鲜花：" + DRemberValue.Folwers + "朵", 80, 40, 10002);
		packs = new XButton[PACKS.length];
		for (int i = 0; i < PACKS.length; i++) {
			// Buttons sit 270 pixels apart, at x = 80, 350 and 620.
			packs[i] = button(PACKS[i] + "元 " + PACKS[i] * FLOWERS_PER_RMB + "朵", 80 + i * 270, 140, 240);
		}
		// Shows the default pack, index 0, as chosen.
		packs[selected].isMoved = true;
		alipay = button("支付宝", 80, 260, 240);
		wechat = button("微信支付", 350, 260, 240);
		close = button("关闭", XVal.GWidth - 200, 40, 140);
		status = label("请选择鲜花包和支付方式", 80, 360, 10002);
	}

	@Override
	public void dispose() {
		back.dispose();
		title.dispose();
		status.dispose();
		for (XButton b : packs)
			b.dispose();
		alipay.dispose();
		wechat.dispose();
		close.dispose();
	}

	private void cmdClose() {
		dispose();
		// Returns to the custom UI it came from when CUIFromIndex is set, otherwise to the game.
		XVal.scene = XGameValue.CUIFromIndex != -1 ? new XSCUI(XGameValue.CUIFromIndex) : new XSGame();
	}

	private void showStatus(String text) {
		status.clearBitmap();
		status.drawText(text, 0, 0, new XColor(255, 255, 255), 26, 0, null);
	}

	@Override
	public void update() {
		// Copies the field once, so the same string is checked, cleared and shown.
		String m = message;
		if (m != null) {
			message = null;
			showStatus(m);
			title.clearBitmap();
			title.drawText("鲜花充值　当前鲜花：" + DRemberValue.Folwers + "朵", 0, 0, new XColor(255, 255, 255), 26, 0,
					null);
		}
		if (XInput.BackButton || close.isClick()) {
			XInput.BackButton = false;
			cmdClose();
			return;
		}
		for (int i = 0; i < packs.length; i++) {
			packs[i].update();
			if (packs[i].isClick()) {
				selected = i;
				for (XButton b : packs)
					b.isMoved = b == packs[i];
			}
		}
		// gettingUrl blocks a second request while one is pending.
		if (!gettingUrl && (alipay.isClick() || wechat.isClick())) {
			// Records which button started this request, for handler to read.
			byWechat = wechat.isClick();
			gettingUrl = true;
			showStatus("正在获取支付信息…");
			GetUrl.getUrl(handler);
		}
	}
}
