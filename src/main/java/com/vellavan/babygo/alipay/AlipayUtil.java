/*
 * Builds a quoted key=value order string from the preset partner and seller fields, the pay_sn set
 * beforehand, and the caller's subject, body and price, then appends the sign fields. PayTask.pay
 * runs on a new thread so the call stays off the UI thread. The raw result string goes to the
 * caller's Handler with what = SDK_PAY_FLAG, to be parsed by Result.
 */
package com.vellavan.babygo.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：由订单信息拼出订单串，在子线程调用 PayTask.pay，
 * 把返回的结果串以 what = SDK_PAY_FLAG 发给调用者的 Handler（由 Result 解析）。
 * 没有商户私钥，sign 留空。
 */
public class AlipayUtil {
	public static final int SDK_PAY_FLAG = 1;
	// 商户PID、收款账号（未配置）
	private static final String PARTNER = "";
	private static final String SELLER = "";

	private final Activity activity;
	private final Handler mHandler;
	private String pay_sn;

	public AlipayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.mHandler = handler;
	}

	/**
	 * Must be called before pay; otherwise out_trade_no is written as the text "null" by string
	 * concatenation.
	 */
	public void setPay_sn(String pay_sn) {
		this.pay_sn = pay_sn;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 */
	public void pay(String subject, String body, String price) {
		final String payInfo = getOrderInfo(subject, body, price) + "&sign=\"\"&sign_type=\"RSA\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// 构造订单信息
	private String getOrderInfo(String subject, String body, String price) {
		// Each value is wrapped in double quotes, and price is inserted exactly as given, in yuan.
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + pay_sn + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}
}
