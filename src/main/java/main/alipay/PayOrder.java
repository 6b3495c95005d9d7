/*
 * Builds and launches Alipay payments through the SDK's PayTask. pay assembles a key="value" order
 * string in getOrderInfo, signs it with the RSA private key from DRemberValue.aplipayinfo via
 * SignUtils, appends the URL-encoded signature and sign type, and runs PayTask.pay on a new
 * thread. check runs the account query the same way. Both post their result to the caller's
 * handler under the given what code, and both cast the constructor's context to Activity, so it
 * must be one.
 */
package main.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import main.box.data.DRemberValue;
import main.rbrs.XGameValue;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {
	private Context context;

	public PayOrder(Context context) {
		this.context = context;
	}

	/**
	 * 支付宝检测
	 * 
	 * @param mhandler
	 *            处理类 what 信息
	 */
	public void check(final Handler mhandler, final int what) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask((Activity) context);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = what;
				// msg.obj is a Boolean telling whether an account exists.
				msg.obj = isExist;
				mhandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * 支付业务
	 */
	public void pay(final Handler mhandler, int rmb, final int what) {

		JSONObject jsonObject = new JSONObject();
		try {
			// These values travel as a JSON string in the order's body field.
			jsonObject.put("gindex", DRemberValue.gindex);
			jsonObject.put("vid", 0);
			jsonObject.put("amountcg", rmb);
			jsonObject.put("gname", DRemberValue.gameName);
			jsonObject.put("ditchSort", DRemberValue.apliayChannel);
		} catch (JSONException e1) {
		}
		// The price is formatted with two decimals, so rmb 6 becomes "6.00".
		String orderInfo = getOrderInfo(0, "鲜花充值", jsonObject.toString(),
				new DecimalFormat("#.00").format(rmb));

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = what;
				// msg.obj is the result string returned by PayTask.pay.
				msg.obj = result;
				mhandler.sendMessage(msg);
			}
		};

		// PayTask work runs on its own thread, and the result reaches the handler's thread through
		// the posted message.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(int vid, String subject, String orderTag,
			String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=\"" + DRemberValue.aplipayinfo.getPARTNER()
				+ "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=\"" + DRemberValue.aplipayinfo.getSELLER()
				+ "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=\"" + getOutTradeNo() + "\"";

		// 商品名称
		orderInfo += "&subject=\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=\"" + orderTag + "\"";

		// 商品金额
		orderInfo += "&total_fee=\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=\"" + XGameValue.urlForLogin + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，1c-当天
		orderInfo += "&it_b_pay=\"1c\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// The exact string returned here is the one signed in pay, so any change to field text or
		// order changes the signature.
		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	public String getOutTradeNo() {
		// The order number is ten digits of month, day and time followed by the leading characters
		// of a random int, cut to 15 characters. For example, the ten digits followed by
		// "-123456789" give the ten digits plus "-1234". The result is also stored in
		// XGameValue.mer_order_id.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		XGameValue.mer_order_id = key.substring(0, 15);
		return XGameValue.mer_order_id;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, DRemberValue.aplipayinfo.getRSA_PRIVATE());
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
