/*
 * Lists the user's messages in a pull-to-refresh list and opens a reply screen for a tapped one. A
 * single shared Runnable reads the key from the map field on a worker thread, asks MyControl for
 * the list and posts a code with the reply to a handler bound to handleMessage. handleMessage
 * swaps the rows into ListAdapter, ends the refresh and closes the loading dialog. The first load
 * starts in onCreate, and both pull directions reload the same way.
 */
package com.vellavan.babygo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的留言
 */
public class MyMsgActivity extends Activity implements View.OnClickListener,Handler.Callback {
	private PullToRefreshListView listView;
	/**
	 * Set in onCreate and read for the stored user key on each load.
	 */
	public static  MyApplication app;
	/**
	 * Shared by every load: the pull handlers clear and refill it on the main thread, and runnable
	 * reads it on the worker.
	 */
	private Map<String, String> map = new HashMap<String, String>();// 参数集合
	/**
	 * Message codes from runnable: TRUE with a reply map, FALSE when the control call returned
	 * null.
	 */
	private final int TRUE = 200, FALSE = 404;
	/**
	 * The list the adapter starts with; each replacing reply reassigns it and points the adapter
	 * at the new list.
	 */
	private ArrayList<HashMap<String, Object>> msgListItem = new ArrayList<HashMap<String, Object>>();
	private ListAdapter listAdapter;
	protected LoadingDialog loadingDialog;
	/**
	 * isAdd would append the reply. The message list comes whole (no pages), so every load,
	 * pull-up included, replaces the rows.
	 */
	private boolean isReflash = false;
	private boolean isAdd = false;
	/**
	 * Created in onCreate with this as callback before the first worker starts, so replies reach
	 * handleMessage on the main thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mymsg);
		handler = new Handler(this);
		
		app=(MyApplication) getApplication();
		initview();
		// Shown before the first worker starts, so the dialog exists when handleMessage closes it;
		// pull loads do not call startAnim, so only the first load shows it.
		startAnim();
		
		// Only the key is sent, so pull-down and pull-up send the same request and get the whole
		// list.
		map.clear();
		String userkey=app.getPreferences().getString("userkey", "");
		map.put("key", userkey);
		new Thread(runnable).start();
	}
	
	/**
	 * 好友留言列表样式
	 */
	class ListAdapter extends BaseAdapter {
		public ArrayList<HashMap<String, Object>> listItem;
		Context context;

		public ListAdapter(Context context,
				ArrayList<HashMap<String, Object>> listItem) {
			this.listItem = listItem;
			this.context = context;
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the row; row data is reached through listItem or the
			// view's tag.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates only when no recycled view is given; every field below is then rewritten,
			// so a reused view keeps nothing from its previous row.
			if (arg1 == null) {
				arg1 = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.mymsg_listitem, null);
			}
			arg1.setTag(listItem.get(arg0));

			String msg_name = listItem.get(arg0).get("msg_name").toString();
			String msg_date = listItem.get(arg0).get("msg_date").toString();
			String msg_content = listItem.get(arg0).get("msg_content").toString();
			// Each row map must hold msg_name, msg_date, msg_content, msg_image_url, a Boolean
			// msg_state and an integer defaultImg, or getView throws.
			boolean msg_state = (Boolean) listItem.get(arg0).get("msg_state");
			String msg_image_url = listItem.get(arg0).get("msg_image_url").toString();
			int defaultImg = Integer.parseInt(listItem.get(arg0).get("defaultImg").toString());
			
			AQuery aq = new AQuery(MyMsgActivity.this);
			aq.id(arg1.findViewById(R.id.name)).text(msg_name);
			aq.id(arg1.findViewById(R.id.date)).text(msg_date);
			aq.id(arg1.findViewById(R.id.mymsg)).text(msg_content);
					
			// txt_state shows only while msg_state is false.
			if (msg_state) {
				arg1.findViewById(R.id.txt_state).setVisibility(View.GONE);
			} else {
				arg1.findViewById(R.id.txt_state).setVisibility(View.VISIBLE);
			}
			// Loads with memory and file caching at a width of 200 pixels, falling back to
			// defaultImg.
			aq.id(arg1.findViewById(R.id.headimg)).image(msg_image_url, true, true,200, defaultImg);
			
			return arg1;
		}

		/** 更新布局 */
		public void updata(ArrayList<HashMap<String, Object>> listItem) {
			// Keeps the given list by reference, so later changes to it show on the next redraw.
			this.listItem = listItem;
			this.notifyDataSetChanged();
		}

		/** 更新布局(追加) */
		public void add(ArrayList<HashMap<String, Object>> listItem) {
			// Appends to whatever list the adapter holds, which after updata is the caller's own
			// list.
			for (HashMap<String, Object> map : listItem) {
				this.listItem.add(map);
			}
			this.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * [初始化视图]

	 */
	@SuppressWarnings("deprecation")
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_headerright).setOnClickListener(this);
		
		listView = (PullToRefreshListView) findViewById(R.id.listView_msg);
		listView.setOnRefreshListener(listener);

		listAdapter = new ListAdapter(MyMsgActivity.this, msgListItem);
		listView.setAdapter(listAdapter);
		// 添加侦听器

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String, Object>> listItem=listAdapter.listItem;
				// position counts the refresh header, so position - 1 is the data row; its msg_id
				// goes to the reply screen as the "msgid" extra.
				String msgid = listItem.get(position-1).get("msg_id").toString();
				startActivity(new Intent(MyMsgActivity.this,MyMsg_reply_Activity.class).putExtra("msgid", msgid));
			}
		});
	}

	/** [拉动刷新操作] */
	private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			isAdd = false;
			isReflash = true;
			
			map.clear();
			String userkey=app.getPreferences().getString("userkey", "");
			map.put("key", userkey);
			// Each load wraps the same Runnable in a new Thread, and that run reads map as it
			// stands then.
			new Thread(runnable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多：留言不分页，回来的是整个列表，替换而不追加
			isAdd = false;
			isReflash = false;
			map.clear();
			String userkey=app.getPreferences().getString("userkey", "");
			map.put("key", userkey);
			new Thread(runnable).start();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.btn_headerright:
			startActivity(new Intent(this, SendMsgActivity.class));
			break;
		}
	}

	/**
	 * [线程执行的操作]

	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Reads the shared map at run time, so it sends whatever key the last load put there.
			HashMap<String, Object> result = MyControl.MymsgList(map);
			Message msg = handler.obtainMessage();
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

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case TRUE:
			// No result flag is checked; the rows are taken straight from "arraylist".
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			Loger.i("TAG", "msgListItem.size():" + msgListItem.size());

			// With isAdd the reply is appended to the adapter's list; otherwise it replaces
			// msgListItem and the adapter's list.
			if (isAdd) {
				listAdapter.add((ArrayList<HashMap<String, Object>>) result.get("arraylist"));

			} else {
				msgListItem = (ArrayList<HashMap<String, Object>>) result
						.get("arraylist");
				listAdapter.updata(msgListItem);
			}

			// Points the adapter at msgListItem after either branch, so field and adapter end on
			// the same list.
			listAdapter.updata(msgListItem);
			listView.onRefreshComplete();
			break;
		case FALSE:
			Toast.makeText(MyMsgActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			// Ends the refresh on failure too, so a failed pull does not leave the list stuck
			// refreshing.
			listView.onRefreshComplete();
			break;
		}
		// Closes the dialog for both codes.
		loadingDialog.closeDialog();

		return false;
	}
	
	private void startAnim() {
		// Created once and reused by later calls.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(MyMsgActivity.this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
}
