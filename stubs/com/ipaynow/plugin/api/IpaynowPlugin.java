// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin.api.IpaynowPlugin). Billing: it
// never takes a payment. init only keeps the context; pay answers "02" (cancelled, not paid)
// through the receiver. Only a test's own call to setAnswer may set another answer.
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
	private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
	private static String answer = "02";
	private Context context;
	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return INSTANCE;
	}

	/** For tests only: the respCode the next pay() calls give; null restores "02" (cancelled). */
	public static void setAnswer(String respCode) {
		answer = respCode == null ? "02" : respCode;
	}

	public IpaynowPlugin init(Context context) {
		this.context = context;
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	/**
	 * Ignores preSignMessage and answers at once; the real plugin answers after its payment screen
	 * closes.
	 */
	public void pay(String preSignMessage) {
		ResponseParams params = new ResponseParams();
		params.respCode = answer;
		params.errorCode = answer.equals("00") ? "" : "PE00" + answer;
		params.respMsg = answer.equals("00") ? "支付成功" : "用户取消支付";
		if (receiver != null)
			receiver.onIpaynowTransResult(params);
	}
}
