package cn.sharesdk.onekeyshare;

/** 替身：代替 ShareSDK 一键分享的界面主题 */
public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
