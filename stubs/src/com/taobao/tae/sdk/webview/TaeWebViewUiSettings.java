package com.taobao.tae.sdk.webview;

/** 替身：代替淘宝 TAE SDK 的网页界面设置（替身不开网页，无设置项） */
public class TaeWebViewUiSettings {
}
