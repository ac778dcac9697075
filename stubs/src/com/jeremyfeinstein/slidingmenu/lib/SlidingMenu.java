/*
 * Stand-in for the SlidingMenu library's SlidingMenu view (not served): a FrameLayout with the menu
 * (behind) under the content (above). Showing the menu moves the content right so that the menu,
 * behindOffset narrower than the screen, shows at the left.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mBehind, mAbove;
	private View mMenu;
	private boolean mShowing, mSlidingEnabled = true;
	private int mMode, mTouchModeAbove = TOUCHMODE_FULLSCREEN, mOffset, mShadowWidth;
	private float mScrollScale, mFadeDegree, mDownX, mDownY;
	private final int mSlop;
	private Drawable mShadow;
	private OnCloseListener mOnCloseListener;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 菜单在下、内容在上，菜单的子 view 先被 findViewById 找到
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mMenu = view;
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public View getMenu() {
		return mMenu;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setSlidingEnabled(boolean b) {
		mSlidingEnabled = b;
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** 菜单宽度 = 屏宽 - offset */
	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mOffset;
		requestLayout();
	}

	/**
	 * setBehindScrollScale and setFadeDegree only store their values, so the menu neither scrolls
	 * with the content nor fades, as it does in the library.
	 */
	public void setBehindScrollScale(float f) {
		mScrollScale = f;
	}

	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	public void setOnCloseListener(OnCloseListener l) {
		mOnCloseListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		mOnClosedListener = l;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		if (mShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		mShowing = true;
		mBehind.setVisibility(VISIBLE);
		place();
	}

	/** 只有左侧菜单，第二菜单也打开它 */
	public void showSecondaryMenu() {
		showMenu();
	}

	public void showContent() {
		if (!mShowing)
			return;
		mShowing = false;
		mBehind.setVisibility(INVISIBLE);
		place();
		// Both listeners fire at once here; the library calls onClose as closing starts and
		// onClosed once the slide ends.
		if (mOnCloseListener != null)
			mOnCloseListener.onClose();
		if (mOnClosedListener != null)
			mOnClosedListener.onClosed();
	}

	private void place() {
		// The content jumps straight to its place, with none of the library's sliding animation.
		mAbove.setTranslationX(mShowing ? Math.max(getWidth() - mOffset, 0) : 0);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		place();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShowing && mShadow != null) {
			int x = (int) mAbove.getTranslationX();
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** 横向滑动开关菜单；菜单打开时点内容区域关闭 */
	private boolean slide(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mShowing && mDownX >= mAbove.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
				return false;
			if (!mShowing && mTouchModeAbove == TOUCHMODE_FULLSCREEN && dx > mSlop)
				showMenu();
			else if (mShowing && dx < -mSlop)
				showContent();
			else
				return false;
			return true;
		case MotionEvent.ACTION_UP:
			if (mShowing && mDownX >= mAbove.getTranslationX())
				showContent();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mSlidingEnabled && slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSlidingEnabled)
			slide(ev);
		return mSlidingEnabled;
	}
}
