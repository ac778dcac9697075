package com.alibaba.sdk.android.callback;

import android.content.Intent;

/** 替身：代替阿里百川 SDK 的 CallbackContext。替身不开界面，没有结果要转交 */
public class CallbackContext {
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
