/*
 * Encodes a Bitmap as full-quality PNG bytes for sharing, and can recycle the source afterwards.
 */
package com.vellavan.babygo.Tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的图片工具
 */
public class Util {

	/** Bitmap 转 PNG 字节, needRecycle 时回收原图 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			// Recycling happens after compress has written the pixels to the stream. The caller
			// must not draw bmp afterwards.
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
