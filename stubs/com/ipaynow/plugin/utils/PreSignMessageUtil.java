// Stand-in for the ipaynow plugin's PreSignMessageUtil: the order fields, and the
// "key=value&..." string of those that are set, in the order below.
package com.ipaynow.plugin.utils;

public class PreSignMessageUtil {
	public String appId, mhtOrderNo, mhtOrderName, mhtOrderType, mhtCurrencyType, mhtOrderAmt, mhtOrderDetail,
			mhtOrderTimeOut, mhtOrderStartTime, notifyUrl, mhtCharset, mhtReserved, payChannelType;

	public String generatePreSignMessage() {
		String[] names = { "appId", "mhtOrderNo", "mhtOrderName", "mhtOrderType", "mhtCurrencyType", "mhtOrderAmt",
				"mhtOrderDetail", "mhtOrderTimeOut", "mhtOrderStartTime", "notifyUrl", "mhtCharset", "mhtReserved",
				"payChannelType" };
		String[] values = { appId, mhtOrderNo, mhtOrderName, mhtOrderType, mhtCurrencyType, mhtOrderAmt, mhtOrderDetail,
				mhtOrderTimeOut, mhtOrderStartTime, notifyUrl, mhtCharset, mhtReserved, payChannelType };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (values[i] == null || values[i].length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			sb.append(names[i]).append('=').append(values[i]);
		}
		return sb.toString();
	}
}
