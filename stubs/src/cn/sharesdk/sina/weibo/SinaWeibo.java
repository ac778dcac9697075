package cn.sharesdk.sina.weibo;

/** 替身：代替 ShareSDK 的 SinaWeibo 平台，只给出平台名 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
