/*
 * Builds a vertical picker from a ScrollView holding one LinearLayout of fixed-height text rows.
 * setItems pads the rows with offset blank rows at each end, so the first and last items can reach
 * the centre row. onScrollChanged recolours the rows as the view scrolls. A finger lift posts the
 * check runnable, which polls until scrolling stops, snaps to the nearest row, stores it in
 * selected and notifies the listener. Both the padding rows and the measured height depend on
 * offset, so setOffset belongs before setItems.
 */
package com.vellavan.babygo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列文字，中间一行为选中项，上下各留 offset 行（默认 1）。
 * 手指抬起、滚动停下后对齐到最近的一行并回调 onSelected(下标 + offset, 文字)；
 * getSeletedIndex() 返回 items 中的下标（从 0 开始）。setItems 会把选中项重置为第 0 项。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * Blank rows above and below the items; the visible window is 2*offset+1 rows tall.
	 */
	private int offset = 1;
	/** items 中的下标 */
	private int selected;
	private int itemHeight;
	private OnWheelViewListener onWheelViewListener;
	/** 滚动停下（两次检查位置不变）后对齐 */
	private Runnable check = new Runnable() {
		// Scroll Y seen on the previous poll; -1 means no poll has run yet, and it is reset after
		// each snap.
		int last = -1;

		@Override
		public void run() {
			// Still moving, so it looks again 50 ms later; since the first poll compares against
			// -1, the snap comes at least two polls after the lift.
			if (getScrollY() != last) {
				last = getScrollY();
				postDelayed(this, 50);
				return;
			}
			last = -1;
			if (items.isEmpty()) {
				return;
			}
			// For example, a 40 px row and scroll Y 95 give 2.375, rounded to row 2, then clamped
			// to the last item.
			selected = Math.min(Math.round(getScrollY() / (float) itemHeight), items.size() - 1);
			smoothScrollTo(0, selected * itemHeight);
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(selected + offset, items.get(selected));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		// Row height of 40 dp converted to pixels; scroll offsets and snapping all use multiples
		// of it.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = list;
		selected = 0;
		views.removeAllViews();
		// For example, offset 1 and three items run i from -1 to 3, giving five rows with blank
		// text at both ends.
		for (int i = -offset; i < list.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setText(i >= 0 && i < list.size() ? list.get(i) : "");
			views.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
		}
		// Scroll 0 centres item 0, because exactly offset blank rows sit above it.
		scrollTo(0, 0);
		highlight(0);
	}

	public void setSeletion(int position) {
		selected = position;
		highlight(position);
		// Deferred with post so that the scroll runs after the pending layout, once the rows have
		// their heights and the ScrollView can reach the target.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, selected * itemHeight);
			}
		});
	}

	public String getSeletedItem() {
		// With an empty list this fails inside List.get, because selected stays 0.
		return items.get(selected);
	}

	public int getSeletedIndex() {
		return selected;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	/** 选中行深色，其余浅色 */
	private void highlight(int position) {
		// The position is an items index; the matching child sits offset rows further down.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == position + offset ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly 2*offset+1 rows, e.g. 3 × 40 px with the default offset,
		// whatever the parent offers.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Uses the same rounding as the snap, so the dark row is the one the wheel will settle on.
		highlight(Math.round(t / (float) itemHeight));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Removed first so that quick repeated lifts leave a single pending check.
			removeCallbacks(check);
			postDelayed(check, 50);
		}
		return super.onTouchEvent(ev);
	}
}
