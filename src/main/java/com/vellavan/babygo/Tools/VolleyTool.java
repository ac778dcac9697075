/*
 * Lazily builds one process-wide Volley RequestQueue and an ImageLoader backed by an in-memory LRU
 * cache. getInstance creates it on the first call with the application context. Later calls return
 * the same object, whatever context they pass.
 */
package com.vellavan.babygo.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley 单例: 一个请求队列和带内存缓存的 ImageLoader
 */
public class VolleyTool {

	private static VolleyTool mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// 内存缓存 8M, 按图片字节数计
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	/**
	 * synchronized so two threads calling at once cannot build two queues.
	 */
	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			// The application context keeps the static instance from holding on to the calling
			// Activity.
			mInstance = new VolleyTool(context.getApplicationContext());
		}
		return mInstance;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}
}
