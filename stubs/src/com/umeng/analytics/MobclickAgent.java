package com.umeng.analytics;

import android.content.Context;

/** 替身：代替友盟统计，什么也不做 */
public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Umeng counts sessions from onResume and onPause; here none are recorded.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
