/*
 * Sizes an ImageView to a known picture's aspect ratio. The two setters store the picture's
 * dimensions and request a new layout. onMeasure derives the height from the width it is offered.
 */
package com.vellavan.babygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比显示的 ImageView：宽度取布局给的宽度，高度 = 宽度 × imageHeight / imageWidth。
 */
public class ScaleImageView extends ImageView {
	private int imageWidth;
	private int imageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		imageWidth = w;
		requestLayout();
	}

	public void setImageHeight(int h) {
		imageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && imageWidth > 0 && imageHeight > 0) {
			// For example, width 480 and an 800×600 picture give 480*600/800 = 360, with integer
			// division rounding down; until both sizes and the width are positive, normal
			// measuring applies.
			setMeasuredDimension(width, width * imageHeight / imageWidth);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
