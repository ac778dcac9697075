package com.taobao.top.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/** 替身：代替 TOP SDK 的 TopHashMap。值存为文本，日期为 "yyyy-MM-dd HH:mm:ss"，null 值不存 */
public class TopHashMap extends HashMap<String, String> {
	@Override
	public String put(String key, String value) {
		return value == null ? null : super.put(key, value);
	}

	public String put(String key, Object value) {
		if (value instanceof Date) {
			return put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
		}
		return value == null ? null : put(key, value.toString());
	}
}
