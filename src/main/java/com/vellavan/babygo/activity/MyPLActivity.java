/*
 * Shows the comments for one item, identified by the "sid" intent extra, in a pull-to-refresh
 * list, and posts new comments to it. Network calls run on new threads: runnable fetches a page
 * through Http_Value.GetPlList, and runnable_send posts a comment through MyControl.AddPL. Both
 * hand their result to handler, so handleMessage updates ListAdapter and the empty hint on the
 * main thread and closes the loading dialog. Before each fetch, isAdd is set to say whether the
 * page replaces the rows or is appended, and page holds the last page asked for. The shared map is
 * rebuilt before every request and a copy goes to the thread.
 */
package com.vellavan.babygo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener and as the callback of handler, so every result message from a
 * worker thread reaches handleMessage.
 */
public class MyPLActivity extends Activity implements View.OnClickListener,Handler.Callback {

	private PullToRefreshListView listView;
	/**
	 * Set in onCreate and read on send to get the stored "userkey".
	 */
	public static MyApplication app;

	
	private Handler handler;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Message codes: TRUE for a fetched page and TRUE_SEND for a posted comment. FALSE is for any
	 * request whose call returned null, from either thread.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private final int TRUE_SEND = 202;
	/**
	 * Begins as the adapter's own list. A replacing load swaps it for the returned list, and
	 * appends go into whichever list the adapter holds.
	 */
	private ArrayList<HashMap<String, Object>> msgListItem = new ArrayList<HashMap<String, Object>>();
	private boolean isReflash = false;
	private boolean isAdd = false;
	private ListAdapter listAdapter;
	private String sid="";
	/**
	 * The page number is 1-based and sent as text, with count fixed at "10" rows per page.
	 */
	private int page = 1;
	private String count = "10";


	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mypl);

		// Built on the main thread with this as callback, so sendMessage from a worker lands in
		// handleMessage on the UI thread.
		handler = new Handler(this);

		app = (MyApplication) getApplication();
		
		initview();
		
		
		// handleMessage closes this dialog after every message, failures included.
		startAnim();
		
		isAdd = false;
		isReflash = true;

		map.clear();
		map.put("sid",getIntent().getStringExtra("sid"));
		map.put("page", "" + page);
		map.put("count", count);
		// The first load asks for page 1 with isAdd false, so its rows replace the empty list.
		new Thread(runnable(new HashMap<String, String>(map))).start();
	}
	
	private void initview(){

		findViewById(R.id.btn_headerleft).setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView_pl);
		listView.setOnClickListener(this);
		listView.setOnRefreshListener(listener);
		listAdapter = new ListAdapter(MyPLActivity.this, msgListItem);
		listView.setAdapter(listAdapter);
	
		findViewById(R.id.btn_send).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_headerleft:
			finish();
			break;
			
		case R.id.listView_pl:
			// Hides the keyboard opened for edit_pl when the list itself is tapped.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(findViewById(R.id.edit_pl).getWindowToken(),0);
			break;

		case R.id.btn_send:
			InputMethodManager imm_send = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm_send.hideSoftInputFromWindow(findViewById(R.id.edit_pl).getWindowToken(),0);
			
			EditText edit = (EditText) findViewById(R.id.edit_pl);
			String content = edit.getText().toString();
			// length counts characters of any kind, so "abcd" is refused. In that case no dialog
			// is shown and no request is started.
			if (content.length() < 5) {
				Toast.makeText(this, "评论内容不能少于5个汉字", Toast.LENGTH_SHORT).show();
			} else {
				startAnim();
				map.clear();
				// An empty key is sent when none is stored; the server's answer decides the
				// outcome.
				String userkey = app.getPreferences().getString("userkey", "");
				map.put("key", userkey);
				map.put("sid", getIntent().getStringExtra("sid"));
				map.put("comment", content);
				new Thread(runnable_send(new HashMap<String, String>(map))).start();
			}
			break;

		}
	}
	

	/**
	 * Every caller clears and refills map just before starting a thread, so map holds the
	 * parameters of the latest request only; each thread gets its own copy of them.
	 */
	Runnable runnable(final Map<String, String> params) {
		return new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> result = Http_Value.GetPlList(params);									// http获取数据
				// The message is bound to handler. A null result becomes FALSE with no obj, so
				// handleMessage only shows a network toast.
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
	}
	
	Runnable runnable_send(final Map<String, String> params) {
		return new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> result = MyControl.AddPL(params);
				Message msg = handler.obtainMessage();
				if (result != null) {
					msg.what = TRUE_SEND;
					msg.obj = result;
					handler.sendMessage(msg);
				}else{
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}

		
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// Success maps carry a Boolean "result", plus "error" on failure, "arraylist" for a page
		// and "data" for a posted comment. A missing "result" fails on unboxing.
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;		
			// A failed load brings no rows: its error is shown, a pull-up's page goes back so the
			// next pull-up asks for it again, and the refresh ends.
			if (!(Boolean) result.get("result")) {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				if (isAdd) page--;
				listView.onRefreshComplete();
				break;
			}
		
			Loger.i("TAG", "msgListItem.size():"+msgListItem.size());
			// Example: after page 1 shows 10 rows, a pull-up for page 2 returning 10 rows appends
			// them, giving 20. A pull-down instead replaces them all with the new page 1.
			if (isAdd) {
				listAdapter.add((ArrayList<HashMap<String, Object>>) result.get("arraylist"));
			} else {
				msgListItem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
				listAdapter.updata(msgListItem);
			}
			listAdapter.updata(msgListItem);
			// The hint view shows only while the adapter holds no rows.
			TextView tishi =(TextView) findViewById(R.id.tishi);
			if(listAdapter.listItem.size()>0){
				tishi.setVisibility(View.GONE);
			}else{
				tishi.setVisibility(View.VISIBLE);
			}
			listView.onRefreshComplete();
			break;
		case TRUE_SEND:
			result = (HashMap<String, Object>) msg.obj;
			// A sent comment is appended as one row at the end, with no reload, and the input is
			// cleared only on success.
			if ((Boolean)result.get("result")) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				list.add((HashMap<String, Object>) result.get("data"));				
				listAdapter.add(list);
				
				((EditText) findViewById(R.id.edit_pl)).setText("");
			} else {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				// The failed result and this activity are handed to EventBus subscribers as a
				// Keyresult.
				EventBus.getDefault().post(new Keyresult(result, MyPLActivity.this));
			}
			TextView tishi_send =(TextView) findViewById(R.id.tishi);
			if(listAdapter.listItem.size()>0){	
				tishi_send.setVisibility(View.GONE);
			}else{
				tishi_send.setVisibility(View.VISIBLE);
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
			break;
		}
		// Closing here covers all three codes. Returning false lets the Handler run its own
		// handleMessage, which does nothing by default.
		loadingDialog.closeDialog();
		return false;
	}
	
	
	/**
	 * Each row is a map read by the keys nickname, create_time, comment_txt and user_avatar, each
	 * turned to text with toString.
	 */
	class ListAdapter extends BaseAdapter{

		public ArrayList< HashMap<String, Object> > listItem;
		Context context;
		
		
		
		public ListAdapter( Context context,ArrayList< HashMap<String, Object> > data) {
			super();
			this.listItem = data;
			this.context = context;
		}



		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Swaps in the given list by reference, so later add calls grow that same list.
		 */
		public void updata(ArrayList< HashMap<String, Object> > listItem){
			this.listItem = listItem;
			
			notifyDataSetChanged();
		}
		

		/**
		 * Appends in place to the held list and then refreshes the view once.
		 */
		public void add(ArrayList< HashMap<String, Object> > listItem){
			for (HashMap<String, Object> hashMap : listItem) {
				this.listItem.add(hashMap);
			}
			
			notifyDataSetChanged();
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if(convertView == null){
				LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutinflater.inflate(R.layout.mypl_listitem, null);
			}

			// The row's map is kept as the view's tag.
			convertView.setTag(listItem.get(position));
			// 绑定数据以及事件处理代码
			String msg_name = listItem.get(position).get("nickname").toString();
			String msg_date = listItem.get(position).get("create_time").toString();
			String msg_content = listItem.get(position).get("comment_txt").toString();
			String msg_image_url = listItem.get(position).get("user_avatar").toString();

			AQuery aq = new AQuery(MyPLActivity.this);
			
			
			aq.id(convertView.findViewById(R.id.name)).text(msg_name);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// create_time is taken as whole seconds since the epoch and multiplied by 1000 for
			// Date's milliseconds. For example, "1500000000" becomes 1500000000000 ms, formatted
			// in the device's zone. Text that is not a number throws.
			long loc_time = Long.valueOf(msg_date);
			String time = sdf.format(new Date(loc_time * 1000L));
			aq.id(convertView.findViewById(R.id.date)).text(time);
			aq.id(convertView.findViewById(R.id.mymsg)).text(msg_content);
			// Uses memory and file caching and a target width of 200 px, with R.drawable.icon as
			// the fallback image.
			aq.id(convertView.findViewById(R.id.headimg)).image(msg_image_url, true, true, 200, R.drawable.icon);
			
			Button btn = (Button) convertView.findViewById(R.id.btn_jianpan);
			// The keyboard button on each row only hides the input's keyboard.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(findViewById(R.id.edit_pl).getWindowToken(),0);
				}
			});

			return convertView;
		}

		
	}
	
	private void startAnim() {
		// The dialog is created once and reused for every later request.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isAdd = false;
			isReflash = true;
			// A pull-down starts over at page 1 and replaces the rows.
			page = 1;
			map.clear();
			map.put("sid", getIntent().getStringExtra("sid"));
			map.put("page", "" + page);
			map.put("count", count);
			new Thread(runnable(new HashMap<String, String>(map))).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isAdd = true;
			isReflash = false;
			// Each pull-up raises page before the request, so the first pull-up asks for page 2.
			// Pull-down resets it to 1, and a failed pull-up puts it back.
			page++;
			map.clear();
			map.put("sid", getIntent().getStringExtra("sid"));
			map.put("page", "" + page);
			map.put("count", count);
			new Thread(runnable(new HashMap<String, String>(map))).start();
		}
	
		
	};

}
