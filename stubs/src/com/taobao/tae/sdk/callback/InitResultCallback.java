package com.taobao.tae.sdk.callback;

/** 替身：代替淘宝 TAE SDK 的初始化回调 */
public interface InitResultCallback {
	void onSuccess();

	void onFailure(int code, String message);
}
