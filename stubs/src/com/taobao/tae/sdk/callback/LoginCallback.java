package com.taobao.tae.sdk.callback;

import com.taobao.tae.sdk.model.Session;

/** 替身：代替淘宝 TAE SDK 的登录回调 */
public interface LoginCallback {
	void onSuccess(Session session);

	void onFailure(int code, String message);
}
