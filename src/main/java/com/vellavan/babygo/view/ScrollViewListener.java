/*
 * Callback contract reporting a MyScrollView's new and previous scroll offsets.
 */
package com.vellavan.babygo.view;

/**
 * MyScrollView 的滚动监听
 */
public interface ScrollViewListener {
	void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy);
}
