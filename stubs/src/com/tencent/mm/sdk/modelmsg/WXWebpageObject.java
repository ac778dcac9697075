package com.tencent.mm.sdk.modelmsg;

/** 替身：代替旧版微信 SDK 的网页消息对象 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
