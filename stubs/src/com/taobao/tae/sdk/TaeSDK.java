package com.taobao.tae.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taobao.tae.sdk.callback.InitResultCallback;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;

/**
 * 替身：代替淘宝 TAE SDK。初始化即成功；showLogin 以本机账号登录
 * (userId = "taobao" + ANDROID_ID)。回调都在主线程。
 */
public class TaeSDK {
	public static void asyncInit(Context context, final InitResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	/**
	 * No login page opens, unlike the real SDK, and onFailure is never called.
	 */
	public static void showLogin(Activity activity, final LoginCallback callback) {
		String id = "taobao" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final Session session = new Session(id, "淘宝用户");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(session);
			}
		});
	}
}
