/*
 * Reads the installed app's versionCode and versionName from PackageManager, falling back to 0 or
 * an empty name if the package is not found. It also splits the name into its dot-separated parts.
 */
package com.vellavan.babygo.Tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本信息工具
 */
public class Tools {

	/** 当前版本号 (versionCode), 取不到时为 0 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** 当前版本名 (versionName), 取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 版本名按 "." 拆开, "1.0" 得 [1, 0] */
	public static String[] splitVersionname(Context context) {
		// split takes a regex, hence the escaped dot. "1.2.3" gives ["1","2","3"], and an empty
		// name gives [""].
		return getVersionName(context).split("\\.");
	}
}
