package com.tencent.mm.sdk.modelbase;

/** 替身：代替旧版微信 SDK 的请求基类 */
public abstract class BaseReq {
	public String transaction;
}
