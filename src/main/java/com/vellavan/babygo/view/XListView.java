/*
 * Holds only the refresh and load-more callback interface that list screens implement; the class
 * itself has no behaviour.
 */
package com.vellavan.babygo.view;

/**
 * 下拉刷新、上拉加载的列表：只留调用方用到的监听接口。
 */
public class XListView {

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
