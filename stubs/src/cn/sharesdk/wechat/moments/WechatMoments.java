package cn.sharesdk.wechat.moments;

/** 替身：代替 ShareSDK 的 WechatMoments 平台，只给出平台名 */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
