package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** 替身：代替 ShareSDK 入口。每个平台名一个 Platform，登录资料留在其中 */
public class ShareSDK {
	static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static Platform getPlatform(Context c, String name) {
		initSDK(c);
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform p = platforms.get(name);
		if (p == null) {
			p = new Platform(name);
			platforms.put(name, p);
		}
		return p;
	}

	public static String getSDKVersionName() {
		return "stand-in";
	}
}
