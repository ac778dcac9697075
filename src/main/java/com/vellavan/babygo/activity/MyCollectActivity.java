/*
 * Shows the signed-in user's saved goods as a pull-to-refresh list and lets them delete checked
 * entries. onStart shows a loading dialog and, when a login key is stored, starts a worker thread
 * that fetches the list through CollectControl. Each worker posts a message code and its reply map
 * to a handler bound to this activity, so handleMessage fills the list, toggles the empty view or
 * reports the error on the main thread. Deleting runs one worker per checked row, and a successful
 * reply removes every checked row from the adapter. List-view positions sit one above data
 * indexes, and each conversion here adds or subtracts that 1.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Control.CollectControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ListSelectUtil;
import com.vellavan.babygo.Tools.ListViewUtil;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//我的收藏
public class MyCollectActivity extends Activity implements Handler.Callback, View.OnClickListener {
	private MyApplication app; 
	/**
	 * Replaced in onCreate by a handler with this activity as callback; workers start only after
	 * that and read this field when they run, so their messages reach handleMessage.
	 */
	private Handler handler = new Handler();
	/**列表控件*/
	private PullToRefreshListView listView;
	/**列表帮助类*/
	private ListViewUtil listViewUtil;
	/**选择帮助类*/
	private ListSelectUtil selectM;
	protected LoadingDialog loadingDialog;
	private boolean hasmore;
	/**
	 * Filled for the list requests, whose thread gets a copy of its own (runnable); each delete
	 * thread gets a map of its own (runnable_del).
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Message codes: TRUE carries a list reply, TRUE_DEL a delete reply, and FALSE is sent by
	 * either worker when its control call returns null.
	 */
	private final int TRUE = 200, FALSE = 404,TRUE_DEL = 202;
	/**
	 * Stays empty until onStart reads the stored user key; an empty key means no request is sent.
	 */
	private String loginkey="";
	/**列表对象*/
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * [线程执行的操作]

	 */
	Runnable runnable(final Map<String, String> params) {
		// Runs on a worker thread and hands the reply back through handler, which was created on
		// the main thread in onCreate, so handleMessage runs there.
		return new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> result = CollectControl.MyCollectList(params);
				Message msg = handler.obtainMessage();

				// A null reply becomes a FALSE message with no payload.
				if (result != null) {
					msg.what = TRUE;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}
	
	/**
	 * [线程执行的操作] 每个删除线程带着自己的 params（key 和 fav_id）
	 */
	Runnable runnable_del(final Map<String, String> params) {
		return new Runnable() {

			@Override
			public void run() {
				// Same pattern as the list worker, but success is posted as TRUE_DEL so
				// handleMessage removes rows instead of rebuilding the list.
				HashMap<String, Object> result = CollectControl.Del_Collect(params);
				Message msg = handler.obtainMessage();

				if (result != null) {
					msg.what = TRUE_DEL;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollect);
		
		app=(MyApplication) getApplication();
		// Routes every message this handler gets to handleMessage below.
		handler = new Handler(this);
		initview();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so returning here from goods detail
		// shows the dialog and reloads the list.
		startAnim();
		loginkey=app.getPreferences().getString("userkey", "");
		if(!loginkey.equals("")){
			params.put("key", loginkey);
			// The worker gets a copy, so a later pull-down clearing params cannot change a request
			// already running.
			new Thread(runnable(new HashMap<String, String>(params))).start();			
		}else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startAnim() {
		// Created once and reused; it exists before any worker starts, which handleMessage relies
		// on when it closes it.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
	
	private void initview() {
		// 初始化视图
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_headerright).setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView_collect);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉加载
				listItem.clear();
				listViewUtil.getAdapter().notifyDataSetChanged();
				// The list request carries only the key.
				params.clear();
				params.put("key", loginkey);
				new Thread(runnable(new HashMap<String, String>(params))).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉不加载
			}
		});
		
		
		// Rows are drawn through listViewListener below; handleMessage later hands listViewUtil
		// each fetched list through initListView.
		listViewUtil = new ListViewUtil(MyCollectActivity.this, listView,
				R.layout.item_list_collect, listViewListener);
	}
	
	public void onRefreshComplete(int dataState) {
		listViewUtil.onRefreshComplete(dataState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// The reply must hold a Boolean under "result"; when true the rows come under
			// "arraylist", otherwise a message comes under "error".
			if((Boolean) result.get("result")){//如果返回true
				listItem.clear();
				listItem  = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
				listViewUtil.initListView(listItem, ListViewUtil.NO_LOCK_HEIGHT, 10);
				// With rows, the list and the header-right delete button show; with none, the
				// empty view replaces the list and the button hides, so delete cannot be pressed
				// on an empty list.
				if (listItem.size()>0) {//数据不为空
					listView.setVisibility(View.VISIBLE);
					findViewById(R.id.ll_collect_null).setVisibility(View.GONE);
					findViewById(R.id.btn_headerright).setVisibility(View.VISIBLE);
				}else {
					listView.setVisibility(View.GONE);
					findViewById(R.id.ll_collect_null).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_headerright).setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(MyCollectActivity.this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				// Posts the failed reply with this activity on the default EventBus for
				// subscribers of Keyresult events.
				EventBus.getDefault().post(new Keyresult(result,this));
			}
			// Ends the pull animation after both success and error replies; a FALSE message does
			// not reach this line.
			listView.onRefreshComplete();
			break;
		case FALSE:
			Toast.makeText(MyCollectActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		case TRUE_DEL:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> result2 = (HashMap<String, Object>) msg.obj;
			if((Boolean) result2.get("result")){//如果返回true
				removeItem();
			}else{
				Toast.makeText(MyCollectActivity.this, result2.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result2,this));
			}
		}
		// Closes the dialog for every code, including FALSE.
		loadingDialog.closeDialog();
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;

		case R.id.btn_headerright:
			// Created on the first press and kept, so checked state survives between presses and
			// onCreateItem can draw checkboxes for rows scrolled into view.
			if (selectM == null) {
				selectM = new ListSelectUtil(listView, null,
						R.id.checkBox__item_collect,false);
			}
			// Example: checked positions [2, 4] take fav_id from data rows 1 and 3 and start two
			// delete workers.
			ArrayList<Integer> list = selectM.getCheckedItems();
			if (list == null) {

			} else if (list.size() > 0) {
				for (int i = 0; i <= list.size()-1; i++) {
					String fav_id = listViewUtil.getListItem()
							.get(list.get(i) - 1).get("fav_id").toString();
					
					startAnim();
					// A fresh map per worker, so each concurrent request keeps its own fav_id.
					Map<String, String> params = new HashMap<String, String>();
					params.put("key", loginkey);
					params.put("fav_id", fav_id);
					new Thread(runnable_del(params)).start();
					
					Log.i("listcon", list.size() + "");
				}
			} else {
				// With nothing checked, the press hides the selection checkboxes instead of
				// deleting.
				selectM.hideSelectItem();
			}
			break;
		}
	}
	
	/**
	 * 移除选中的条目
	 */
	public void removeItem() {
		// Works from the tail of the checked list, sorted so that a removal moves no row still to
		// go, with the same header offset of 1 as in onClick. Every checked row goes at once, so a
		// later delete reply finds the list empty.
		ArrayList<Integer> list = selectM.getCheckedItems();
		// Example: checked [4, 2] sorts to [2, 4]; the loop removes adapter index 3, then index 1,
		// and shrinks the checked list as it goes.
		Collections.sort(list);
		ListViewUtil.ListAdapter adapter = listViewUtil.getAdapter();
		for (int i = list.size()-1; i >= 0; i--) {
			adapter.remove(list.get(list.size()-1) - 1);
			list.remove(list.size()-1);
		}
	}

	/**
	 * Callbacks listViewUtil uses to fill rows and handle taps; i is a data index in onCreateItem
	 * but a list position in onItemClick.
	 */
	ListViewUtil.OnListViewListener listViewListener = new ListViewUtil.OnListViewListener() {

		@Override
		public void onCreateItem(int i, View convertView,ViewGroup viewGroup) {
			// Reads the rows listViewUtil holds, so the data matches what the adapter shows.
			ArrayList<HashMap<String, Object>> listItem = listViewUtil.getListItem();
			convertView.setTag(listItem.get(i));
			String goods_name = listItem.get(i).get("goods_name").toString();
			String goods_price = listItem.get(i).get("goods_price").toString();
			
			String goods_image_url = listItem.get(i).get("goods_image_url").toString();
			// defaultImg must parse as an integer resource id; it is the image shown when the URL
			// cannot load.
			int defaultImg = Integer.parseInt(listItem.get(i).get("defaultImg").toString());
			
			AQuery aq = new AQuery(MyCollectActivity.this);
			aq.id(convertView.findViewById(R.id.textView_item_name_collect)).text(goods_name);
			// The price is prefixed with the yen sign.
			aq.id(convertView.findViewById(R.id.textView_item_price_collect)).text("\u00a5"+goods_price);
			// Loads with memory and file caching, downsampled to a width of 200 pixels.
			aq.id(convertView.findViewById(R.id.imageView_item_collect)).image(goods_image_url, true, true, 200, defaultImg);
			
			if (selectM != null) selectM.showItem(convertView, i + 1); // 滚动进来的项也按选择状态显示勾选框
			else ((CheckBox) convertView.findViewById(R.id.checkBox__item_collect)).setChecked(false);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
			ArrayList<HashMap<String, Object>> listItem = listViewUtil.getListItem();
			// i counts the refresh header, so tapping the first goods row gives i = 1 and data row
			// 0.
			String goods_id=listItem.get(i - 1).get("goods_id").toString();

			Intent intent = new Intent();
			intent.setClass(MyCollectActivity.this, GoodsDetailActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
		}
	};

}
