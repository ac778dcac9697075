package com.alibaba.sdk.android.trade.model;

/** 替身：代替阿里百川 SDK 的淘客参数 */
public class TaokeParams {
	public String pid;
	public String unionId;
}
