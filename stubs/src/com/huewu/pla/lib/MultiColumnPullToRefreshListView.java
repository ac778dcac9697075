/*
 * Stand-in for the PLA library's MultiColumnPullToRefreshListView (not served): the two-column list
 * of PLA_AbsListView with a refresh header as its first header view (so the first item is at
 * position 1). setRefreshing shows that header, onRefreshComplete hides it; pulling down from the
 * top and letting go calls OnRefreshListener.onRefresh.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnPullToRefreshListView extends PLA_AbsListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mRefreshView;
	private OnRefreshListener mOnRefreshListener;
	private float mPullY;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mRefreshView = new TextView(context);
		mRefreshView.setText("正在刷新...");
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshView.setPadding(0, pad, 0, pad);
		mRefreshView.setVisibility(GONE);
		addHeaderView(mRefreshView);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	/** 只显示刷新头，数据由调用者自己去取 */
	public void setRefreshing() {
		mRefreshView.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshView.setVisibility(GONE);
	}

	/** 在顶部下拉超过 80dp 松手即刷新 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int a = ev.getActionMasked();
		if (a == MotionEvent.ACTION_DOWN) {
			mPullY = getScrollY() == 0 ? ev.getY() : Float.MAX_VALUE;
		} else if (a == MotionEvent.ACTION_UP
				&& ev.getY() - mPullY > 80 * getResources().getDisplayMetrics().density) {
			setRefreshing();
			if (mOnRefreshListener != null)
				mOnRefreshListener.onRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
