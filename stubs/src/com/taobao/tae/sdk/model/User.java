package com.taobao.tae.sdk.model;

/** 替身：代替淘宝 TAE SDK 的用户资料 */
public class User {
	public String nick;
}
