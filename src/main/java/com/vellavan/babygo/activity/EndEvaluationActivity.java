/*
 * Shows a paged list of evaluations for one goods item, whose id comes from the "goods_id" intent
 * extra. Each load fills the shared params map, records its kind in action, and starts a worker
 * thread that calls EvaluationControl.MyEvaliationList. The result comes back to handleMessage
 * through the Handler as a TRUE or FALSE message, and handleMessage either feeds the rows to
 * ListViewUtil or shows a toast. onStart triggers the first load, pull-down reloads page 1 and
 * pull-up asks for the next page. The loading dialog opens before each request and handleMessage
 * closes it.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Control.EvaluationControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ListViewUtil;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EndEvaluationActivity extends Activity implements Handler.Callback, View.OnClickListener{

	/**
	 * Static, so every instance shares one field, and each onCreate reassigns it.
	 */
	public static MyApplication app;

	private Handler handler;

	/**
	 * Message codes. TRUE carries a result map from the worker; FALSE means the control call
	 * returned null.
	 */
	private final int TRUE = 200;

	private final int FALSE = 404;

	/**
	 * Page number sent as "curpage". It starts at 1, pull-down resets it to 1, and pull-up raises
	 * it before sending; a pull-up that brings no page lowers it again.
	 */
	private int curpage = 1;

	private String goods_id;
	/**
	 * Replaced by the row list of each accepted page and handed to initListView.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private PullToRefreshListView listView;
	private ListViewUtil listViewUtil;
	/** 当前加载动作：初始化、刷新或追加 **/
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the looper of the thread running onCreate, so handleMessage runs there and may
		// touch views.
		handler = new Handler(this);
		app = (MyApplication) getApplication();

		setContentView(R.layout.activity_end_evaluation);

		findViewById(R.id.btn_headerleft).setOnClickListener(this);

		goods_id = getIntent().getStringExtra("goods_id");

		listView = (PullToRefreshListView) findViewById(R.id.listView_end_evaluation);
		listView.setOnRefreshListener(listener);
		// listViewListener supplies the row binding for the item_list_end_evaluation layout.
		listViewUtil = new ListViewUtil(this, listView,
				R.layout.item_list_end_evaluation, listViewListener);
	}

	protected LoadingDialog loadingDialog;

	/**
	 * The dialog is created once and reused. Each request shows it, and handleMessage closes it
	 * for both message codes.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startAnim();

		// onStart runs each time the screen becomes visible, so the list reloads then, from page 1.
		curpage = 1;
		params.put("goods_id", goods_id);
		params.put("curpage", "" + curpage);
		params.put("type", "0");
		params.put("page", "10");
		// handleMessage reads action later to tell an initial load from a refresh or an append.
		action = ListViewUtil.IS_INIT;
		new Thread(runnable).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The adapter is dropped on stop, and the reload started in onStart rebuilds the list.
		listViewUtil.removeAdapter();
	}

	/**
	 * Raises the page counter by one without sending a request.
	 */
	public void addCurpage() {
		curpage++;
	}

	/**
	 * 填充列表，dataState 根据需要填写
	 * 
	 * @param listItem
	 * @param dataState
	 */
	public void initListView(ArrayList<HashMap<String, Object>> listItem,
			int dataState) {
		// The load kind is passed straight through as dataState, so ListViewUtil receives IS_INIT,
		// IS_REFLASH or IS_ADD.
		listViewUtil.initListView(listItem, ListViewUtil.NO_LOCK_HEIGHT,
				dataState);
	}

	public void onRefreshComplete(int dataState) {
		listViewUtil.onRefreshComplete(dataState);
	}

	/**
	 * 针对多行布局时候的listview的监听，这儿可以获得要显示的数组
	 */
	private ListViewUtil.OnListViewListener listViewListener = new ListViewUtil.OnListViewListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onCreateItem(int index, View view, ViewGroup parent) {
			ArrayList<HashMap<String, Object>> listItem = listViewUtil
					.getListItem();
			// Keeps the row's raw "json" entry on the view under tag_json.
			view.setTag(R.id.tag_json, listItem.get(index).get("json"));

			// Each row map must hold these keys with non-null values, or toString throws while the
			// row is bound.
			String geval_scores = listItem.get(index).get("geval_scores").toString();
			String geval_content = listItem.get(index).get("geval_content").toString();
			String goods_spec = listItem.get(index).get("goods_spec").toString();
			String buyer_name = listItem.get(index).get("buyer_name").toString();
			// Unchecked cast; the "babylist" entry must be a list of maps.
			ArrayList<HashMap<String, Object>> babylist = (ArrayList<HashMap<String, Object>>) listItem.get(index).get("babylist");
			
			// buyer_name needs at least one character. For "abcd" the row shows "a***d", and a
			// one-character name "x" shows "x***x".
			String name_frist = buyer_name.substring(0, 1);
			String name_end = buyer_name.substring(buyer_name.length()-1, buyer_name.length());
			
			AQuery aq = new AQuery(EndEvaluationActivity.this);
			aq.id(view.findViewById(R.id.textView_content_item_end_evaluation)).text(
					geval_content);
			// AQuery arguments: cache in memory and on file, target width 200, and R.drawable.icon
			// as the fallback image.
			aq.id(view.findViewById(R.id.btn_headerright_home)).image(
					listItem.get(index).get("buyer_avatar").toString(), true,
					true, 200, R.drawable.icon);
			aq.id(view.findViewById(R.id.txt_buyer_name)).text(name_frist+"***"+name_end);
			// Only the first baby's avatar is shown. An empty list clears the image view, so the
			// row shows no baby avatar.
			if(babylist.size() !=0)
			{
				aq.id(view.findViewById(R.id.image_baby_avater)).image(
						babylist.get(0).get("avatar").toString(), true,
						true, 200, R.drawable.icon);
			}
			else
			{
				aq.id(view.findViewById(R.id.image_baby_avater)).clear();
			}
			
			// An empty spec string hides both the colour line and the size line.
			if(!goods_spec.equals(""))
			{
				// Splitting on double quotes: {"a":"x","b":"y"} gives {, a, :, x, ,, b, :, y, },
				// so str[3] is "x" and str[7] is "y". A spec of one attribute, {"a":"x"}, has 5
				// pieces and no colour line.
				String[] str = goods_spec.split("\"");
				// The colour line needs the eighth piece, so it shows only when the split yields
				// more than 7 pieces.
				aq.id(view.findViewById(R.id.txt_goodscolor)).visibility(str.length > 7 ? View.VISIBLE : View.GONE);
				aq.id(view.findViewById(R.id.txt_goodssize)).visibility(View.VISIBLE);
				aq.id(view.findViewById(R.id.txt_goodscolor)).text(str.length > 7 ? "颜色分类： "+str[7] : "");
				// str[3] needs at least four pieces. A spec with no quotes splits into one piece
				// and would throw here.
				aq.id(view.findViewById(R.id.txt_goodssize)).text("尺码： "+str[3]);
			}
			else
			{
				aq.id(view.findViewById(R.id.txt_goodscolor)).gone();
				aq.id(view.findViewById(R.id.txt_goodssize)).gone();
			}
		}
	};

	/**
	 * 该Listener 继承了PullToRefreshBase的OnRefreshListener2用于监听上拉和下拉
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at page 1 and marks the load as a refresh.
			curpage = 1;
			startAnim();
			// The map is cleared and rebuilt, so no key from an earlier request remains.
			params.clear();
			params.put("goods_id", goods_id);
			params.put("curpage", "" + curpage);
			params.put("type", "0");
			params.put("page", "10");
			action = ListViewUtil.IS_REFLASH;
			new Thread(runnable).start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The counter moves before the request is sent. handleMessage steps it back when the
			// append brings nothing or fails.
			curpage++;
			startAnim();
			params.clear();
			params.put("goods_id", goods_id);
			params.put("curpage", "" + curpage);
			params.put("type", "0");
			params.put("page", "10");
			action = ListViewUtil.IS_ADD;
			new Thread(runnable).start();
		}
	};

	/**
	 * Shared by the UI thread, which fills it, and the worker thread, which reads it. Each load
	 * rebuilds it before starting its thread.
	 */
	Map<String, String> params = new HashMap<String, String>();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Blocks on the worker thread. A null result is reported as FALSE, and any other
			// result as TRUE.
			HashMap<String, Object> result = EvaluationControl.MyEvaliationList(params);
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
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// The "result" entry must be a Boolean; when it is false, "error" must be present for
			// the toast.
			if ((Boolean) result.get("result")) {
				// hasmore false means no page follows this one, which is still shown. Only when
				// appending does an empty page show the toast and leave the list unchanged; the
				// page counter goes back, so the next pull-up asks for that page again.
				if(((ArrayList<?>) result.get("arraylist")).isEmpty() && action == ListViewUtil.IS_ADD)
				{
					curpage--;
					Toast.makeText(this, "已经到底了！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					listItem = (ArrayList<HashMap<String, Object>>) result
						.get("arraylist");
					initListView(listItem, action);
				}
			} else {
				if (action == ListViewUtil.IS_ADD) curpage--;
				Toast.makeText(this, result.get("error").toString(),
						Toast.LENGTH_SHORT).show();
			}
			// Refresh completion is always reported as IS_REFLASH, whatever kind of load finished.
			onRefreshComplete(ListViewUtil.IS_REFLASH);
			break;
		case FALSE:
			if (action == ListViewUtil.IS_ADD) curpage--;
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			onRefreshComplete(ListViewUtil.IS_REFLASH);
			break;
		}
		// Runs after both cases, so the dialog opened for the request closes on success, error and
		// network failure.
		loadingDialog.closeDialog();
		// Returning false lets the Handler's own handleMessage run too; a plain Handler does
		// nothing there.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		default:
			break;
		}
	}

}
