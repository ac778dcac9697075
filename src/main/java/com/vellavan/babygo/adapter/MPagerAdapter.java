/*
 * Pages through a list of ready-made views, and the view itself serves as the page key. A page is
 * added to the container when the pager asks for it and removed when the pager drops it.
 */
package com.vellavan.babygo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 商品大图翻页：每页就是列表里的一个 View。列表换了内容后 notifyDataSetChanged 会重建所有页。
 */
public class MPagerAdapter extends PagerAdapter {
	private List<View> views;

	public MPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 旧页一律作废，重新取列表里的新页
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
