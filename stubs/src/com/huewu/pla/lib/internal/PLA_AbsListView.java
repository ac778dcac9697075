/*
 * Stand-in for the PLA library's PLA_AbsListView (not served): a ScrollView holding the header views
 * and two vertical columns; each adapter item is a real child, put into the shorter column.
 * Positions count the header views first, as in a ListView.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private final LinearLayout mBody, mHeaders;
	private final LinearLayout[] mCols = new LinearLayout[2];
	private ArrayList<View> mItems = new ArrayList<View>();
	private ListAdapter mAdapter;
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private float mDownY;
	private boolean mInLayout;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final View.OnClickListener mItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = mItems.indexOf(v);
			if (i >= 0)
				performItemClick(v, mHeaders.getChildCount() + i, mAdapter.getItemId(i));
		}
	};

	// 滚动停下 100ms 后报 IDLE
	private final Runnable mIdle = new Runnable() {
		@Override
		public void run() {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	};

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBody = new LinearLayout(context);
		mBody.setOrientation(LinearLayout.VERTICAL);
		mHeaders = new LinearLayout(context);
		mHeaders.setOrientation(LinearLayout.VERTICAL);
		mBody.addView(mHeaders, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout cols = new LinearLayout(context);
		for (int i = 0; i < 2; i++) {
			mCols[i] = new LinearLayout(context);
			mCols[i].setOrientation(LinearLayout.VERTICAL);
			cols.addView(mCols[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		mBody.addView(cols, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(mBody, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addHeaderView(View v) {
		mHeaders.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		fill();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** 不改变什么：条目本身就是普通子 view */
	public void setItemsCanFocus(boolean itemsCanFocus) {
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	/** 重新取出全部条目，每个放进当前较矮的一列（未布局时交替放） */
	protected void fill() {
		// Each data change rebuilds every item view at once, unlike the PLA list, which asks the
		// adapter only for rows on screen and recycles them. Here each old view goes back as
		// convertView by its index, whatever its view type.
		ArrayList<View> old = mItems;
		mItems = new ArrayList<View>();
		mCols[0].removeAllViews();
		mCols[1].removeAllViews();
		int w = mCols[0].getWidth();
		int[] h = new int[2];
		int n = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < n; i++) {
			int c = h[1] < h[0] ? 1 : 0;
			View v = mAdapter.getView(i, i < old.size() ? old.get(i) : null, mCols[c]);
			if (w > 0) {
				v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				h[c] += v.getMeasuredHeight() + 1;
			} else {
				h[c]++;
			}
			// Item clicks come from a listener set on each item that has none. So an item with its
			// own listener never reaches performItemClick, whereas a list view handles item clicks
			// in the list itself.
			if (!v.hasOnClickListeners())
				v.setOnClickListener(mItemClick);
			mCols[c].addView(v);
			mItems.add(v);
		}
	}

	public int getCount() {
		return mHeaders.getChildCount() + mItems.size();
	}

	public int getFirstVisiblePosition() {
		for (int p = 0; p < getCount(); p++)
			if (shown(p))
				return p;
		return 0;
	}

	public int getLastVisiblePosition() {
		for (int p = getCount() - 1; p >= 0; p--)
			if (shown(p))
				return p;
		return -1;
	}

	private boolean shown(int p) {
		int hc = mHeaders.getChildCount();
		View v = p < hc ? mHeaders.getChildAt(p) : mItems.get(p - hc);
		int top = 0;
		for (View x = v; x != mBody; x = (View) x.getParent())
			top += x.getTop();
		return top < getScrollY() + getHeight() && top + v.getHeight() > getScrollY();
	}

	private void reportScroll() {
		if (mOnScrollListener != null) {
			int f = getFirstVisiblePosition();
			mOnScrollListener.onScroll(this, f, getLastVisiblePosition() - f + 1, getCount());
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null)
				mOnScrollListener.onScrollStateChanged(this, state);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInLayout = true;
		super.onLayout(changed, l, t, r, b);
		mInLayout = false;
		reportScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
		// 内容变矮时布局收回滚动位置：不算开始滚动
		if (!mInLayout && mScrollState == OnScrollListener.SCROLL_STATE_IDLE)
			setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		removeCallbacks(mIdle);
		postDelayed(mIdle, 100);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mDownY) > 10)
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mIdle);
			postDelayed(mIdle, 100);
		}
		return super.dispatchTouchEvent(ev);
	}
}
