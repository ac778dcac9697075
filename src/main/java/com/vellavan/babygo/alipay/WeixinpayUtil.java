/*
 * Fills a PayReq with the app id, the partner id constant, the given pay_sn as prepay id, a random
 * nonce and the current time. It then registers the app with the IWXAPI and sends the request.
 */
package com.vellavan.babygo.alipay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.vellavan.babygo.Manages.DefaultValues;

import java.util.UUID;

/**
 * 微信支付：由订单支付单号与金额（分）组成 PayReq，经 IWXAPI 发给微信。
 * 没有商户密钥，sign 留空。
 */
public class WeixinpayUtil {
	// 商户号（未配置）
	private static final String PARTNER_ID = "";

	/**
	 * @param name 商品描述
	 * @param total_fee 金额（分）
	 * @param pay_sn 支付单号
	 */
	public void pay(Context context, IWXAPI api, String name, String total_fee, String pay_sn) {
		PayReq req = new PayReq();
		req.appId = DefaultValues.APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = pay_sn;
		req.packageValue = "Sign=WXPay";
		// The nonce is a random UUID with its hyphens removed, giving 32 hex characters; the
		// timestamp is in whole seconds since the epoch.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = "body=" + name + "&total_fee=" + total_fee;
		req.sign = "";
		api.registerApp(DefaultValues.APP_ID);
		api.sendReq(req);
	}
}
