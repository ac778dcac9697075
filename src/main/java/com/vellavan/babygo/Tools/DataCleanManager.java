/*
 * Empties the app's internal cache directory by walking it recursively and deleting each file. The
 * directories themselves are left in place.
 */
package com.vellavan.babygo.Tools;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/** 删除 /data/data/包名/cache 下的文件 (含子目录里的, 如图片缓存) */
	public static void cleanInternalCache(Context context) {
		deleteFiles(context.getCacheDir());
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, so the walk stops at
		// that point.
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			} else {
				f.delete();
			}
		}
	}
}
