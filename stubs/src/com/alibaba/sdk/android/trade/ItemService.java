package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

/** 替身：代替阿里百川 SDK 的商品服务。不开商品页，一律答未付款（用户取消，主线程回调） */
public class ItemService {
	public void showTaokeItemDetailByItemId(Activity activity, final TradeProcessCallback callback,
			TaeWebViewUiSettings settings, long itemId, int itemType, Map<String, String> params, TaokeParams taokeParams) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(ResultCode.USER_CANCEL.code, ResultCode.USER_CANCEL.message);
			}
		});
	}
}
