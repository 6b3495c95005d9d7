// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). Billing: it never takes a
// payment. pay() answers in the SDK's result format "resultStatus={..};memo={..};result={..}",
// and by default that answer is 6001, cancelled (unpaid). Only a test's own call to setAnswer may
// set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
	private static String answer = UNPAID;

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer the next pay() calls give; null restores unpaid. */
	public static void setAnswer(String result) {
		answer = result == null ? UNPAID : result;
	}

	public String pay(String payInfo) {
		// Ignores payInfo and returns at once; Alipay's pay blocks while its payment screen runs.
		return answer;
	}

	/** No Alipay account is on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}
}
