/*
 * Loads a url into an ImageView through the shared VolleyTool ImageLoader. It shows mLoadingImage
 * while the image loads and when loading fails, and decodes no larger than mImageSize on each
 * side.
 */
package com.vellavan.babygo.Tools;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * 按 url 把图片载入 ImageView, 经 VolleyTool 的 ImageLoader。
 * imageSize 是解码的最大边长, 0 为原图大小。
 */
public class ImageFetcher {

	private Context mContext;
	private int mImageSize;
	private int mLoadingImage;

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	/** 加载中和加载失败时显示的图片 */
	public void setLoadingImage(int resId) {
		// If this is never set, the id stays 0, and Volley's listener then leaves the view
		// unchanged for those states.
		mLoadingImage = resId;
	}

	public void loadImage(String url, ImageView imageView) {
		VolleyTool.getInstance(mContext).getmImageLoader().get(url,
				ImageLoader.getImageListener(imageView, mLoadingImage, mLoadingImage), mImageSize, mImageSize);
	}
}
