package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.ItemService;

/** 替身：代替阿里百川 SDK 入口。初始化即成功（主线程回调） */
public class AlibabaSDK {
	public static void asyncInit(Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/**
	 * Any type other than ItemService throws ClassCastException here, whereas the real SDK returns
	 * each of its registered services.
	 */
	public static <T> T getService(Class<T> type) {
		return type.cast(new ItemService());
	}
}
