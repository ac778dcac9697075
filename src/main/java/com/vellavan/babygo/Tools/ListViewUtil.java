/*
 * Wraps a plain ListView or a PullToRefreshListView with one adapter that inflates a single item
 * layout, hands each row to an OnListViewListener for filling, and forwards item clicks to that
 * listener. initListView creates the adapter once, then attaches it for initial data, replaces the
 * data for IS_REFLASH or appends for IS_ADD, and can fix a plain ListView's height to fit all
 * rows. onRefreshComplete ends the pull-to-refresh indicator, directly after a refresh and through
 * a posted message after an append. The rows come from the outer listItem field, which the adapter
 * reads and replaces.
 */
package com.vellavan.babygo.Tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * list-item的封装类
 * 		可直接用于普通列表和下拉列表的动态显示
 * 	
 */
public class ListViewUtil {
	/**
	 * onCreateItem runs on every getView call, for new and recycled views alike, so it must set
	 * every field of the row.
	 */
	public static interface OnListViewListener{
		
		 void onItemClick(AdapterView<?> parent, View view, int position, long id);
		
	    void onCreateItem(int position, View convertView, ViewGroup parent);
	}
    
    private Context context;
    private OnListViewListener listener;
    private PullToRefreshListView listViewRefresh;
    private ListView listView;
    private ListAdapter listAdapter;
    private ArrayList<HashMap<String, Object>> listItem;
    // listView动态 item
    private int layout_item;
    
    /**
     * Passed to initListView: LOCK_HEIGHT makes a plain ListView as tall as all its rows.
     */
    public static int LOCK_HEIGHT = 1;
    public static int NO_LOCK_HEIGHT = 0;
    private int lockHeight;
    
    /**
     * A dataState other than IS_REFLASH or IS_ADD is handled as initial data.
     */
    public static int IS_INIT = 10; // 初始赋值的数据
    public static int IS_REFLASH = 11; // 刷新时候的数据
    public static int IS_ADD = 12; // 添加数据
    
    
    /**
     * An inner class, so it shares layout_item, listener and listItem with the outer object.
     * getItem and getItemId just return the position, so row data is read through getListItem.
     */
    public class ListAdapter extends BaseAdapter {

        Context context;
        
        

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates the row only when no recycled view is offered, otherwise the recycled
                // view is reused.
                convertView = inflater.inflate(layout_item, null);
            }
            if(listener != null){
            	listener.onCreateItem(position, convertView, parent);
            }
            return convertView;
        }

        public ListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
            listItem = data;
            this.context = context;
        }
        
       
        
        public int getCount() {
            return listItem.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        
		public void remove(int index) {
			listItem.remove(index);
			notifyDataSetChanged();
		}
		
		/**
		 * Replaces the reference, so getListItem afterwards returns this new list.
		 */
		public void updata(ArrayList<HashMap<String, Object>> data){
            listItem = data;
            notifyDataSetChanged();
		}
		
		/**
		 * Appends in place, so the list object passed at initialisation grows too.
		 */
		public void add(ArrayList<HashMap<String, Object>> data){
            listItem.addAll(data);
            notifyDataSetChanged();
		}
    }
    
    /**
     * 构造器 创建动态列表
     * @param context
     * @param listViewRefresh
     * @param layout_item
     * @param listener
     */
    public ListViewUtil(Context context, PullToRefreshListView listViewRefresh, int layout_item, OnListViewListener listener) {
        
    	this.context = context; // 当前activity
    	this.listViewRefresh = listViewRefresh;
		this.layout_item = layout_item;
    	this.listener = listener;
    }
    
    /**
     * 创建动态列表
     * @param context
     * @param listView
     * @param layout_item
     * @param listener
     */
    public ListViewUtil(Context context, ListView listView, int layout_item, OnListViewListener listener) {
        
    	this.context = context; // 当前activity
    	this.listView = listView;
		this.layout_item = layout_item;
    	this.listener = listener;
    }
    
    /**
     * 初始化
     * @param listItem 列表数据
     * @param lockHeight 是否锁定高度
     * @param dataState 数据状态
     */
    public void initListView(ArrayList<HashMap<String, Object>> listItem, int lockHeight, int dataState) {
    	
    	// Does nothing when the object was built without a view.
    	if(listViewRefresh != null || listView != null) {
    		
    		this.lockHeight = lockHeight;
    		
    		// Created only once. After removeAdapter, the next call builds a new one.
    		if(listAdapter == null) { // 如果没有赋值(创建)
                listAdapter = new ListAdapter(context, listItem);
    		}
    		
    		// The adapter is attached to the view only in the initial branch, so the first call
    		// must use a state other than IS_REFLASH or IS_ADD.
    		if(dataState == ListViewUtil.IS_REFLASH) { // 刷新数据

    			listAdapter.updata(listItem); 
    			
    		} else if(dataState == ListViewUtil.IS_ADD) { // 增加数据

    			listAdapter.add(listItem);
    			
    		} else { // 初始值

                // Reassigned because a reused adapter reads this outer field, which makes it show
                // the new list.
                this.listItem = listItem;
                if(listView != null) {
                    listView.setAdapter(listAdapter);
                    listView.setOnItemClickListener(clickListener);
                } else { // 下拉列表
                    listViewRefresh.setAdapter(listAdapter);
                    listViewRefresh.setOnItemClickListener(clickListener);
                }
    		}
    		
    		// Runs for every state, so a locked height is recalculated after refreshes and appends
    		// as well.
    		lockListHeight(lockHeight);
    	}
    }
    
    /**
     * 判断是否锁定listView的高度
     * @param lockHeight
     */
    private void lockListHeight(int lockHeight) {
    	
    	if(lockHeight == LOCK_HEIGHT) {
    		
	    	int totalHeight = 0;
	        // Each row is built through getView with no convertView and a null parent, so
	        // onCreateItem runs once per row here too.
	        for (int i = 0; i < listAdapter.getCount(); i++) {
	        	
	            // listAdapter.getCount()返回数据项的数目
	            View listItemView = listAdapter.getView(i, null, null);
	            
	            // measure(0, 0) passes UNSPECIFIED specs, which gives each row its natural height.
	            listItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            
	            // 计算子项View 的宽高
	            listItemView.measure(0,0);
	            
	            // 统计所有子项的总高度
	            totalHeight += 	listItemView.getMeasuredHeight();
	        }
	
	        // Only a plain ListView gets the new height. For the pull-to-refresh list the measured
	        // total is not applied.
	        if(listView != null) {
	        	
		        // 除最后一项项加上每一分隔线的高度
		        ViewGroup.LayoutParams params = listView.getLayoutParams();
		        // Dividers sit between rows. For example, 3 rows of 100 px with a 2 px divider
		        // give 300 + 2 × 2 = 304.
		        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		        listView.setLayoutParams(params); 
	        }
    	}
    }
    
    /**
     * 设置刷新完毕
     */
    public void onRefreshComplete(int dataState) {
    	
    	if(listViewRefresh != null) {
    		
	    	// Any other state leaves the refresh indicator running.
	    	if(dataState == ListViewUtil.IS_REFLASH) { // 刷新数据
		    	listViewRefresh.onRefreshComplete();
	    	} else if(dataState == ListViewUtil.IS_ADD) { // 添加数据

	    		// An append completes through the handler, so the indicator stops on a later pass
	    		// of the message loop rather than during this call.
	    		handler.sendEmptyMessage(0);
	    	}
    	}
    }
    
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			
			listViewRefresh.onRefreshComplete();
		    super.handleMessage(msg);
		}
		
	};
    
    /**
     * 获取当前的adapter
     */
    public ListAdapter getAdapter() {
    	return listAdapter;
	}
    
    /**
     * 移除Adapter
     */
    public void removeAdapter() {
    	// Clears only the field. The view keeps its current adapter until the next initListView
    	// call attaches a new one.
    	listAdapter = null;
    }
    
    /**
     * 获取list数据
     */
    public ArrayList<HashMap<String, Object>> getListItem() {
    	
    	return listItem;
    }
    
    // 单击事件
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Clicks are forwarded unchanged and ignored when no listener was given.
			if(listener != null) {
				listener.onItemClick(parent, view, position, id);
			}
		}
	};
}
