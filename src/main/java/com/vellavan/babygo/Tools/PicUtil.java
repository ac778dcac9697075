/*
 * Compresses a Bitmap to JPEG at quality 80 and returns it as single-line Base64. This is the form
 * AddBabyActivity sends as base64_img.
 */
package com.vellavan.babygo.Tools;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片上传工具
 */
public class PicUtil {

	/** Bitmap 压成 JPEG 后转 Base64 文本 */
	public static String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// NO_WRAP leaves out line breaks, so the text fits into one form field.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
