/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null" so Log gets
 * no null string. The forms without a tag argument use the fixed tag babygo.
 */
package com.vellavan.babygo.Tools;

import android.util.Log;

/**
 * 日志工具, 包装 android.util.Log
 */
public class Loger {

	private static final String TAG = "babygo";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, Throwable e) {
		// The message is empty, and the stack trace of e carries the detail.
		Log.e(tag, "", e);
	}
}
