package com.alibaba.sdk.android.callback;

/** 替身：代替阿里百川 SDK 的初始化回调 */
public interface InitResultCallback {
	void onSuccess();

	void onFailure(int code, String message);
}
