/*
 * Application object that opens the private "babygo" preferences once, loads the server address
 * from them into Http_Value.HTTP_URL, and lets activities store text settings through putInfo. It
 * also holds the in-memory download flag that DownloadService clears when it finishes.
 */
package com.vellavan.babygo;

import android.app.Application;
import android.content.SharedPreferences;

import com.vellavan.babygo.Manages.DefaultValues;
import com.vellavan.babygo.Tools.Http_Value;

/**
 * 全局 Application: 配置文件 "babygo" 的读写,
 * 启动时从配置 BAOBEIGOU_URL 取服务器地址,以及新版本下载标志。
 */
public class MyApplication extends Application {

	private SharedPreferences preferences;
	// 是否允许/正在下载新版本
	private boolean isDownload;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences("babygo", MODE_PRIVATE);
		// Application.onCreate runs before any activity, so requests see the saved address, or
		// DEFAULT_BAOBEIGOU_URLL if none was saved.
		Http_Value.HTTP_URL = preferences.getString(DefaultValues.HTTP_URL, DefaultValues.DEFAULT_BAOBEIGOU_URLL);
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	/** 以文本保存一项配置 */
	public void putInfo(String key, Object value) {
		// Every value is stored as a string through String.valueOf, so readers must use getString.
		// commit writes synchronously on the calling thread.
		preferences.edit().putString(key, String.valueOf(value)).commit();
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
}
