/*
 * Drives an Ipaynow payment in three steps. prePayMessage fills a PreSignMessageUtil and a
 * form-encoded params string. goToPay checks connectivity and starts the GetMessage task, which
 * posts params to the order server for an order number and signature, then hands the signed string
 * to the plugin. The plugin calls back onIpaynowTransResult, which turns the response code into a
 * success or failure message on the handler given to goToPay. preSign, preSignStr, params and
 * handler are instance state shared by these steps, so prePayMessage must run before goToPay on
 * the same instance.
 */
package main.alipay;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;

import es7xa.rt.XVal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import main.box.data.DRemberValue;
import main.disanfang.HttpUtil;
import main.rbrs.XGameValue;
import main.zhangyue.MyUtils;

import org.json.JSONObject;

/**
 * 通过服务器获取签名，再调用支付插件进行在线支付
 */
public class PailyByWebChat implements ReceivePayResult {

	/**
	 * 此次商户交易的参数
	 */
	private String preSignStr = null;
	/**
	 * prePayMessage replaces this with a filled instance, and GetMessage later writes the server's
	 * order number into it.
	 */
	private PreSignMessageUtil preSign = new PreSignMessageUtil();

	private Handler handler;
	/**
	 * Message codes sent to the caller's handler. suesswhat goes out only on a "00" result.
	 * failwhat goes out on any other result, when there is no network, or when the plugin call
	 * throws.
	 */
	private static int suesswhat = 10010;
	private static int failwhat = 404;

	private String params;

	public void goToPay(String payChannelType, Handler handler) {
		// handler接口，在结果获得之后进行相应的其他操作
		this.handler = handler;
		ConnectivityManager connectivity = (ConnectivityManager) XVal.context//
				.getSystemService("connectivity");
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// 指定支付渠道
			preSign.payChannelType = payChannelType;
			// The channel type is appended to the params built by prePayMessage, and the
			// URL-encoded pre-sign string is then put in front, so the body starts with
			// preSignStr=... followed by the order fields.
			params += "&partner=" + payChannelType;
			preSignStr = preSign.generatePreSignMessage();
			params = "preSignStr=" + MerchantTools.urlEncode(preSignStr) + "&"
					+ params;
			params += "&ditchSort=" + DRemberValue.apliayChannel;
			System.out.println("payorder：开始异步任务");
			// The network call runs on the AsyncTask worker, and the plugin is invoked from
			// onPostExecute on the UI thread.
			new GetMessage().execute(params);
		} else {
			// With no connected active network, the user sees a toast and the handler gets
			// failwhat without the server being contacted.
			Toast.makeText(XVal.context, "请检查网络配置", Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(failwhat);
		}
	}

	/**
	 * 在这里获取支付结果
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams respParams) {
		System.out.println("PayOrder.onIpaynowTransResult()");
		// Dismisses the progress dialog only when one has been assigned and is showing.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		String respCode = respParams.respCode;
		String errorCode = respParams.errorCode;
		String respMsg = respParams.respMsg;
		StringBuilder builder = new StringBuilder();
		/*
		 * 支付结果为成功
		 */
		if (respCode.equals("00")) {
			builder.append("交易状态:成功");
			handler.sendEmptyMessage(suesswhat);
		} else {
			// Codes 01, 02 and 03 and any unknown code all end in failwhat; only the text shown in
			// the toast differs.
			if (respCode.equals("02")) {
				builder.append("交易状态:取消");

			} else if (respCode.equals("01")) {
				builder.append("交易状态:失败").append("\n").append("错误码:")
						.append(errorCode).append("原因:" + respMsg);
			} else if (respCode.equals("03")) {
				builder.append("交易状态:未知").append("\n").append("原因:" + respMsg);
			} else {
				builder.append("respCode=").append(respCode).append("\n")
						.append("respMsg=").append(respMsg);
			}
			System.out.println(builder.toString());
			Toast.makeText(XVal.context, builder.toString(), Toast.LENGTH_LONG)
					.show();
			handler.sendEmptyMessage(failwhat);
		}
	}

	/**
	 * 异步任务，从服务器获得签名
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String message = null;
			JSONObject jsonObject;
			int status = 0;
			String sign = null;
			String msg = arg0[0];
			System.out.println("msg:" + msg);

			// The reply is parsed as JSON with an int status. Only status 1 is read further, for a
			// data object holding order_id and sign.
			String cr = HttpUtil.post(XGameValue.urlForGenerate, msg);
			try {
				jsonObject = new JSONObject(cr);

				status = jsonObject.getInt("status");
				System.out.println("创建订单服务器返回:" + jsonObject.toString());
				System.out.println("PayOrder.GetMessage.doInBackground()");
				if (status == 1) {
					JSONObject data = jsonObject.getJSONObject("data");

					preSign.mhtOrderNo = data.getString("order_id");

					sign = data.getString("sign");

					// Regenerating preSignStr after setting mhtOrderNo makes the signed string
					// carry the server-issued order number, which is also stored in
					// XGameValue.mer_order_id.
					preSignStr = preSign.generatePreSignMessage();
					System.out.println("单号：" + preSign.mhtOrderNo);
					XGameValue.mer_order_id = preSign.mhtOrderNo;
				}

			} catch (Exception e) {
				// Any Exception or Error, including a reply that is not JSON, leaves sign null.
				// When status is not 1, preSignStr keeps the value built in goToPay.
				e.printStackTrace();
				sign = null;
			} catch (Error e) {
				sign = null;
			}
			// The pre-sign string and the signature are joined by "&", the form passed to the
			// plugin's pay.
			message = preSignStr + "&" + sign;
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("payorder 吊起支付");
			try {
				// Registering this object as the receiver routes the plugin's result into
				// onIpaynowTransResult.
				IpaynowPlugin.getInstance().setCallResultReceiver(
						PailyByWebChat.this).pay(result);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(failwhat);
			}

		}
	}

	private ProgressDialog progressDialog;

	/**
	 * 生成预签名
	 * 
	 * @param ditchSort
	 * @param rmb
	 */
	public void prePayMessage(String ditchSort, int rmb) {
		// The start time is local time formatted as yyyyMMddHHmmss, which gives 14 digits.
		String paymentTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
				.format(new Date());

		preSign = new PreSignMessageUtil();
		preSign.appId = "APP_ID_PLACEHOLDER";// 应用id
		// A literal order number; GetMessage overwrites it with the server's order_id before the
		// plugin is called.
		preSign.mhtOrderNo = "mhtOrderNo"; // 商户订单号
		preSign.mhtOrderName = rmb + " 朵鲜花充值";
		preSign.mhtOrderType = "01";
		preSign.mhtCurrencyType = "156";
		// The amount is sent multiplied by 100, so rmb 6 gives "600".
		preSign.mhtOrderAmt = rmb * 100 + "";
		preSign.mhtOrderDetail = rmb + " 朵鲜花充值";
		preSign.mhtOrderTimeOut = "3600";
		preSign.mhtOrderStartTime = paymentTime;
		preSign.notifyUrl = XGameValue.urlForNotify;
		preSign.mhtCharset = "UTF-8";
		preSign.mhtReserved = "1";

		// params holds the fields the server needs to create the order; goToPay later adds
		// partner, the pre-sign string and ditchSort.
		params = "mhtOrderName=" + preSign.mhtOrderName + "&mhtOrderAmt="
				+ preSign.mhtOrderAmt + "&mhtReserved=" + preSign.mhtReserved
				+ "&goodNum=1" + "&gindex=" + XGameValue.GameGindex;
		params += "&deviceId=" + MyUtils.getIMIE(XVal.context)
				+ "&clientIp=" + MyUtils.getdeviceId();
	}

}
