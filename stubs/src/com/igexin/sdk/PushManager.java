package com.igexin.sdk;

import android.content.Context;

/** 替身：代替个推推送，什么也不做 */
public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * The real SDK starts its push service here; this body is empty.
	 */
	public void initialize(Context context) {
	}
}
