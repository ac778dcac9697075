/*
 * A RadioGroup laid out as wrapping rows. onMeasure measures every child and asks flow for the
 * total height, and onLayout runs the same flow to place the children. Both passes therefore use
 * the same line-break rule.
 */
package com.vellavan.babygo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 流式布局的 RadioGroup：子控件从左到右排列，一行放不下就换行。
 */
public class RadioButtonView extends RadioGroup {

	public RadioButtonView(Context context) {
		super(context);
	}

	public RadioButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
		// Takes the full available width; the height is the flow height resolved against the
		// parent's spec.
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** 按行排列子控件，返回总高度；layout 为 true 时同时摆放 */
	private int flow(int width, boolean layout) {
		int max = width - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// RadioGroup's LayoutParams carry the margins that are added to each child's size.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A line breaks only if it already holds a child, so a child wider than the row still
			// gets a line of its own. Example: width 300, no padding, children 120 wide: two fit
			// (x = 240), and the third would end at 360, so it moves down by the first line's
			// height.
			if (x + w > max && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineH;
				lineH = 0;
			}
			if (layout) {
				child.layout(x + lp.leftMargin, y + lp.topMargin,
						x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			}
			x += w;
			lineH = Math.max(lineH, h);
		}
		// The last line's height is added here, after the loop, because lines are only added to y
		// when they wrap.
		return y + lineH + getPaddingBottom();
	}
}
