package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 替身：代替支付宝 SDK 的 PayTask。pay 不付款，答 answer；answer 默认为未付款（6001 用户取消），
 * 只有测试可以改写它。
 */
public class PayTask {
	public static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
	public static String answer = UNPAID;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return answer;
	}
}
