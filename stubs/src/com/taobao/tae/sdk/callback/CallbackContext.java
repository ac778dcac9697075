package com.taobao.tae.sdk.callback;

import android.content.Intent;

/** 替身：代替淘宝 TAE SDK 的 CallbackContext。替身不开界面，没有结果要转交 */
public class CallbackContext {
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
