package cn.sharesdk.wechat.friends;

/** 替身：代替 ShareSDK 的 Wechat 平台，只给出平台名 */
public class Wechat {
	public static final String NAME = "Wechat";
}
