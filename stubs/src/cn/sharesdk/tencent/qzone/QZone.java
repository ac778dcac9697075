package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/** 替身：代替 ShareSDK 的 QZone 平台，给出平台名与分享参数类 */
public class QZone {
	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
	}
}
