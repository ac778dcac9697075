/*
 * Shows the signed-in user's orders in a pull-to-refresh list filtered by a state tab, and lets
 * the user pay, cancel, confirm receipt, request a refund, track, rate or open an order. Each
 * network call runs on a new Thread that reads the shared params map and posts a result code to
 * handler. Its handleMessage runs on the main thread, closes the loading dialog, and redraws or
 * reloads the list. The list nests three levels: each group row parses its order_list JSON into a
 * store list, and each store row parses its goods into a goods list, with buttons wired by
 * makeOrderEvent. Paging is kept by curpage, hasmore and action, and Alipay results come back
 * through mHandler.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellavan.babygo.Control.AddressControl;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.ListViewUtil;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.alipay.AlipayUtil;
import com.vellavan.babygo.alipay.Result;
import com.vellavan.babygo.alipay.WeixinpayUtil;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header and dialog buttons and as the Handler.Callback for
 * handler, so dialog taps and network results both land in this class on the main thread.
 */
public class MyOrderActivity extends Activity implements OnClickListener, Handler.Callback {

	/**
	 * Request parameters shared by every worker Runnable. Each caller clears and refills the map
	 * just before starting a thread, so a worker sends whatever the last caller put there.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Set from getApplication in onCreate; its preferences supply the user key stored under
	 * "userkey".
	 */
	public static MyApplication app;
	private Handler handler;
	/**
	 * Values for Message.what. TRUE, TRUE_C, TRUE_R and TRUE_DEL mark which worker got a non-null
	 * result, and FALSE marks a null result from any of them.
	 */
	private final int TRUE = 200, TRUE_C = 204, TRUE_DEL = 202, TRUE_R = 206, FALSE = 404;
	/**
	 * Holds the page last returned by the order list call. It is replaced on each success and
	 * handed to initListView together with action.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Read from preferences in onCreate after initview, but still before onStart sends the first
	 * request; it is an empty string if no key is stored.
	 */
	private String loginkey = "";
	/**
	 * Pull-down resets this to 1, and pull-up adds 1 only while hasmore is true; a pull-up whose
	 * load fails takes it back.
	 */
	private int curpage = 1;
	/**
	 * Taken from the server's hasmore field on each successful load. It is false until then, so a
	 * pull-up before the first load only ends the pull.
	 */
	private boolean hasmore = false;
	/**
	 * Passed on as the data state to initListView and onRefreshComplete. It starts at IS_INIT, becomes
	 * IS_REFLASH on a tab change or pull-down, and IS_ADD on a pull-up that loads another page.
	 */
	private int action = ListViewUtil.IS_INIT;
	/**
	 * The state_type filter sent with each list request: one of state_all, state_new, state_pay,
	 * state_send or state_noeval.
	 */
	private String state = "";
	private RadioGroup group;
	/**
	 * Position of the store row whose pay or cancel button was tapped last; together with
	 * ord_listItem it picks the order the dialogs act on.
	 */
	private int action_id;
	/**
	 * Bottom sheets built once in initview and reused: dialog_del confirms a cancel, and
	 * dialog_pay offers the two payment channels.
	 */
	private Dialog dialog_del, dialog_pay;
	private PullToRefreshListView listView;
	/**
	 * Only groupListViewUtil is fixed. The store and goods helpers are replaced every time a group
	 * or store row is drawn, so their listeners read from the one created most recently.
	 */
	private ListViewUtil groupListViewUtil, storeListViewUtil, goodsListViewUtil;
	// 启动支付宝
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * When mHandler receives this code, msg.obj is appended to a toast text as is.
	 */
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Formatted time of the group row being drawn; each store row drawn inside that group row
	 * shows this value.
	 */
	private String date;
	// ================================＝＝＝微信支付
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Created with no Looper argument, so it belongs to the thread that builds the activity, which
	 * is the main thread. AlipayUtil is given this handler and reports payment results here.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Result parses the raw string in msg.obj, and only its resultStatus decides the
				// branch.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// After a successful payment, the current tab is reloaded from its first page so
					// the order shows its new state.
					startAnim();
					curpage = 1;
					// An IS_ADD left over from a pull-up would add the first page after the rows
					// already shown, so it becomes IS_REFLASH; IS_INIT is left as it is.
					if (action == ListViewUtil.IS_ADD) action = ListViewUtil.IS_REFLASH;
					params.clear();
					params.put("key", loginkey);
					params.put("curpage", curpage + "");
					params.put("state_type", state);
					new Thread(runnable).start();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(MyOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(MyOrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Loads one page of orders with the current params and reports TRUE with the result map, or
	 * FALSE when OrderControl returns null. Start it only after params holds key, curpage and
	 * state_type.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = OrderControl.MyOrderList(params);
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

	/**
	 * Cancels the order named by params order_id and reports TRUE_C, or FALSE on a null result.
	 */
	Runnable runnable_cancel = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = OrderControl.Order_cancle(params);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_C;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Confirms receipt for params order_id and reports TRUE_R, or FALSE on a null result.
	 */
	Runnable runnable_receive = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = OrderControl.Order_receive(params);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_R;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Sends params to AddressControl.Del_Address and reports TRUE_DEL or FALSE; handleMessage
	 * takes no action on TRUE_DEL.
	 */
	Runnable runnable_del = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> result = AddressControl.Del_Address(params);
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

	@Override
	protected void onStart() {
		super.onStart();
		startAnim();
		// 从第一页重新加载；上拉加载后的 IS_ADD 会把第一页接在列表后面
		curpage = 1;
		if (action == ListViewUtil.IS_ADD) action = ListViewUtil.IS_REFLASH;
		params.clear();
		params.put("key", loginkey);
		params.put("curpage", curpage + "");
		params.put("state_type", state);
		new Thread(runnable).start();

	}

	/**
	 * The order of steps matters. The window feature comes before the content, handler must exist
	 * before any worker posts, and loginkey is read last but still before onStart sends the first
	 * request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myorder);
		app = (MyApplication) getApplication();
		// Bound to the main thread's Looper with this activity as the callback, so worker results
		// reach handleMessage on the UI thread.
		handler = new Handler(this);
		initview();
		loginkey = app.getPreferences().getString("userkey", "");
	}

	private void initview() {
		// Runs before the tab listener is attached below, so checking the starting tab here does
		// not start a load; onStart does that.
		setState();
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		group = (RadioGroup) findViewById(R.id.lin);
		/********************************************************* Dialog ****************/
		View dialogDelView = LayoutInflater.from(this).inflate(R.layout.dialog_del, null);
		AQuery aq = new AQuery(this);
		// Uses the dialog_del layout for cancelling by setting its title and left button text
		// here.
		aq.id(dialogDelView.findViewById(R.id.txt_del_title)).text("您确定取消该订单吗？");
		aq.id(dialogDelView.findViewById(R.id.text_del_left)).text("我要取消");
		/**
		 * 底部弹出式Dialog
		 */
		dialog_del = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog_del.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_del.setCancelable(true);
		dialog_del.setContentView(dialogDelView);
		// Both dialogs send their buttons to onClick, which tells them apart by view id.
		dialogDelView.findViewById(R.id.text_del_left).setOnClickListener(this);
		dialogDelView.findViewById(R.id.text_del_right).setOnClickListener(this);
		View dialogPayView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
		/**
		 * 底部弹出式Dialog
		 */
		dialog_pay = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_pay.setCancelable(true);
		dialog_pay.setContentView(dialogPayView);
		dialogPayView.findViewById(R.id.text_pay_left).setOnClickListener(this);
		dialogPayView.findViewById(R.id.text_pay_right).setOnClickListener(this);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any tab change replaces the list rather than adding to it.
				action = ListViewUtil.IS_REFLASH;
				switch (checkedId) {
				case R.id.btn_1:
					state = "state_all";
					break;
				case R.id.btn_2:
					state = "state_new";
					break;
				case R.id.btn_3:
					state = "state_pay";
					break;
				case R.id.btn_4:
					state = "state_send";
					break;
				case R.id.btn_5:
					state = "state_noeval";
					break;
				}
				startAnim();
				curpage = 1;
				params.clear();
				params.put("key", loginkey);
				params.put("curpage", curpage + "");
				params.put("state_type", state);
				new Thread(runnable).start();

			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listView_order_list);
		listView.setOnRefreshListener(listener);
		/** 用这个封装好的类来实现ListView */
		groupListViewUtil = new ListViewUtil(this, listView, R.layout.item_list_order_group, groupListViewListener);
	}

	/**
	 * Picks the starting tab from the launching intent's "state" extra, which must be present. Any
	 * value other than the four named ones selects state_all.
	 */
	public void setState() {
		Intent intent = getIntent();
		RadioButton btn1 = (RadioButton) findViewById(R.id.btn_1);
		RadioButton btn2 = (RadioButton) findViewById(R.id.btn_2);
		RadioButton btn3 = (RadioButton) findViewById(R.id.btn_3);
		RadioButton btn4 = (RadioButton) findViewById(R.id.btn_4);
		RadioButton btn5 = (RadioButton) findViewById(R.id.btn_5);
		String state_type = intent.getStringExtra("state");
		if (state_type.equals("state_new")) {
			state = "state_new";
			btn2.setChecked(true);
		} else if (state_type.equals("state_pay")) {
			state = "state_pay";
			btn3.setChecked(true);
		} else if (state_type.equals("state_send")) {
			state = "state_send";
			btn4.setChecked(true);
		} else if (state_type.equals("state_noeval")) {
			state = "state_noeval";
			btn5.setChecked(true);
		} else {
			state = "state_all";
			btn1.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_del_left:
			dialog_del.dismiss();
			// ord_listItem and action_id were set by the cancel button in makeOrderEvent before
			// this dialog was shown.
			String order_id = ord_listItem.get(action_id).get("order_id").toString();
			params.clear();
			// Reads the key from preferences here; loginkey holds the same "userkey" entry.
			params.put("key", app.getPreferences().getString("userkey", ""));
			params.put("order_id", order_id);
			startAnim();
			new Thread(runnable_cancel).start();
			break;
		case R.id.text_del_right:
			dialog_del.dismiss();
			break;
		case R.id.btn_headerleft:
			finish();
			break;
		// 支付宝
		case R.id.text_pay_left:
			dialog_pay.dismiss();
			// 构造支付订单参数信息
			// 获取数据
			HashMap<String, Object> map1 = ord_listItem.get(action_id);
			String name_zfb = getString(R.string.app_name);
			String memo_zfb = map1.get("store_name").toString();
			String price_zfb = map1.get("order_amount").toString();
			JSONObject object = (JSONObject) map1.get("json");
			try {
				String pay_sn1 = object.getString("pay_sn");
				Loger.i("TAG", "name:" + name_zfb + ",memo:" + memo_zfb + ",price:" + price_zfb);
				// AlipayUtil gets mHandler, so its SDK_PAY_FLAG result is handled there, where a
				// "9000" status reloads the list.
				AlipayUtil alipayUtil = new AlipayUtil(this, mHandler);
				alipayUtil.setPay_sn(pay_sn1);
				alipayUtil.pay(name_zfb, memo_zfb, price_zfb);

			} catch (JSONException e) {
				// A missing pay_sn ends this path after the dialog has already been dismissed, so
				// no payment starts.
				e.printStackTrace();
			}

			break;
		case R.id.text_pay_right:
			dialog_pay.dismiss();
			// 微信支付
			HashMap<String, Object> map2 = ord_listItem.get(action_id);
			String name = "chaomashuo";
			try {
				String pay_sn2 = ((JSONObject) map2.get("json")).getString("pay_sn");
				String memo = map2.get("store_name").toString();
				String price = map2.get("order_amount").toString(); // 订单总价
				Log.i("map2.geT price", price);
				// 金额换算为分，四舍五入避免浮点误差
				String pricedouble = String.valueOf(Math.round(Double.parseDouble(price) * 100));
				// Math.round returns a long, so its text has no dot and element 0 is the whole
				// amount, such as "1234".
				String[] priceArrlist = pricedouble.split("\\.");
				Loger.i("TAG", "name:" + name + ",memo:" + memo + ",price:" + price);
				WeixinpayUtil weixinpayUtil = new WeixinpayUtil();
				// Passes the amount in fen as a string, together with pay_sn and the shared
				// msgApi.
				weixinpayUtil.pay(this, msgApi, name, priceArrlist[0], pay_sn2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
	}

	/**
	 * Creates the loading dialog once and shows it again on every later call; handleMessage closes
	 * it when a worker reports.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	protected LoadingDialog loadingDialog;

	@Override
	public boolean handleMessage(Message msg) {
		// loadingDialog exists here because onStart calls startAnim before any request. It is
		// closed for every message kind, including replies to requests that were started without
		// startAnim.
		loadingDialog.closeDialog();
		switch (msg.what) {
		case TRUE: {
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// The result map carries result as a Boolean. When it is true the map also holds
			// arraylist and hasmore; when it is false it holds an error text.
			if ((Boolean) result.get("result")) {
				listItem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
				if (listItem.size() < 1) {
					Toast.makeText(this, "暂无订单！", Toast.LENGTH_SHORT).show();
				}
				// Parsed from the value's text, so only "true" in any letter case sets it; any
				// other value means no more pages.
				hasmore = Boolean.parseBoolean(result.get("hasmore").toString());
				Loger.i("TAG", "hasmore:" + result.get("hasmore").toString());
				// Both calls receive action, the data state that tells the helper how this page
				// relates to the rows already shown.
				initListView(listItem, action);
				onRefreshComplete(action);
			} else {
				// A failed load ends the pull too, and a failed pull-up takes its page back.
				if (action == ListViewUtil.IS_ADD) curpage--;
				onRefreshComplete(action);
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				// Keyresult carries the whole failed result on the EventBus for any subscriber.
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			break;
		}
		case TRUE_C: {
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
				// A successful cancel reloads page one of the current tab. The loading dialog was
				// closed above and is not shown again for this reload.
				curpage = 1;
				if (action == ListViewUtil.IS_ADD) action = ListViewUtil.IS_REFLASH;
				params.clear();
				params.put("key", loginkey);
				params.put("curpage", curpage + "");
				params.put("state_type", state);
				new Thread(runnable).start();
				Toast.makeText(this, "取消订单成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			break;
		}
		case TRUE_DEL: {

			break;
		}
		case TRUE_R: {
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
				// This reload shows the loading dialog again before the request starts.
				startAnim();
				curpage = 1;
				if (action == ListViewUtil.IS_ADD) action = ListViewUtil.IS_REFLASH;
				params.clear();
				params.put("key", loginkey);
				params.put("curpage", curpage + "");
				params.put("state_type", state);
				new Thread(runnable).start();
				Toast.makeText(this, "确认收货成功！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			break;
		}
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			// Any worker's failure ends a pending pull, even when the failed call was a cancel or
			// a receipt.
			onRefreshComplete(action);
			break;
		}
		return false;
	}

	/**
	 * 刷新数据
	 */
	public void initListView(ArrayList<HashMap<String, Object>> listItem, int dataState) {
		groupListViewUtil.initListView(listItem, ListViewUtil.LOCK_HEIGHT, dataState);
	}

	/**
	 * 
	 * 订单商户relativeLayout
	 */
	private void initStoreList(String jsonStr) {
		// Builds the store rows of one group from its order_list JSON array. Text that is not a
		// JSON array returns early and leaves the store list as it was.
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonStr);
		} catch (JSONException eJsonException) {
			return;
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// optString gives "" for a missing key, so every map holds all ten text keys and
			// toString in the row listener never meets null.
			String order_id = jsonObject.optString("order_id");
			String order_state = jsonObject.optString("order_state");
			String evaluation_state = jsonObject.optString("evaluation_state");
			String store_name = jsonObject.optString("store_name");
			String order_sn = jsonObject.optString("order_sn");
			String order_amount = jsonObject.optString("order_amount");
			String state_desc = jsonObject.optString("state_desc");
			String shipping_fee = jsonObject.optString("shipping_fee");
			String extend_order_goods = jsonObject.optString("extend_order_goods");
			String lock_state = jsonObject.optString("lock_state");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("order_id", order_id);
			map.put("order_state", order_state);
			map.put("evaluation_state", evaluation_state);
			map.put("store_name", store_name);
			map.put("order_sn", order_sn);

			map.put("order_amount", order_amount);
			map.put("state_desc", state_desc);
			map.put("shipping_fee", shipping_fee);

			map.put("extend_order_goods", extend_order_goods);
			map.put("lock_state", lock_state);

			// The raw object is kept so the row can tag its view with it.
			map.put("json", jsonObject);
			listItem.add(map);
		}
		// Fills the store helper that was created for the current group row just before this call.
		storeListViewUtil.initListView(listItem, ListViewUtil.LOCK_HEIGHT, ListViewUtil.IS_INIT);
	}

	/**
	 * 
	 * 订单商品relativeLayout
	 */
	private void initGoodsList(String jsonStr) {
		// The same pattern for the goods of one store order; a parse failure returns without
		// touching the goods list.
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(jsonStr);
		} catch (JSONException eJsonException) {
			return;
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			String goods_name = jsonObject.optString("goods_name");
			String goods_price = jsonObject.optString("goods_price");
			String goods_num = jsonObject.optString("goods_num");
			String goods_image_url = jsonObject.optString("goods_image_url");

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("goods_name", goods_name);
			map.put("goods_price", goods_price);
			map.put("goods_num", goods_num);
			map.put("goods_image_url", goods_image_url);
			// Stored as an Integer resource id; the goods row reads it back through toString and
			// parseInt.
			map.put("defaultImg", R.drawable.icon);
			map.put("json", jsonObject);
			listItem.add(map);
		}
		// Fills the goods helper that was made for the current store row.
		goodsListViewUtil.initListView(listItem, ListViewUtil.LOCK_HEIGHT, ListViewUtil.IS_INIT);
	}

	/**
	 * Ends the pull-to-refresh state on the outer list. It is called after every list load,
	 * whether it succeeded or failed.
	 */
	public void onRefreshComplete(int dataState) {
		groupListViewUtil.onRefreshComplete(dataState);
	}

	/**
	 * The store row list of the group whose pay or cancel button was tapped last; the dialog
	 * handlers in onClick index it with action_id.
	 */
	private ArrayList<HashMap<String, Object>> ord_listItem;

	/**
	 * Wires the two buttons of one store row according to its state_desc text. The buttons carry
	 * their row position as tag, set by the store listener, and each listener captures listItem,
	 * that group's store list. States other than the four matched leave the buttons unwired here.
	 */
	private void makeOrderEvent(TextView cancelB, TextView stateB, final ArrayList<HashMap<String, Object>> listItem,
			String state_dese) {
		if (state_dese.equals("待付款")) {
			// 待付款状态，可以取消订单
			stateB.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);
			stateB.setText("立即支付");
			cancelB.setText("取消订单");
			stateB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The tag was set to the row position, so parsing its text gives the index
					// into listItem.
					action_id = Integer.parseInt(view.getTag().toString());
					Log.i("action_idxxx", action_id + "");
					// 支付
					ord_listItem = listItem;
					dialog_pay.show();
				}
			});
			if (cancelB != null) {
				cancelB.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ord_listItem = listItem;
						action_id = Integer.parseInt(view.getTag().toString());
						dialog_del.show();
					}
				});
			}
		} else if (state_dese.equals("待发货")) {
			stateB.setVisibility(View.VISIBLE);
			stateB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens ReturnGoodsActivity for this order, with position -1 and state "money"
					// as fixed extras.
					String order_id = listItem.get(Integer.parseInt(view.getTag().toString())).get("order_id")
							.toString();
					Intent intent = new Intent(MyOrderActivity.this, ReturnGoodsActivity.class);
					intent.putExtra("order_id", order_id);
					intent.putExtra("position", -1);
					intent.putExtra("state", "money");
					startActivity(intent);
				}
			});
		} else if (state_dese.equals("待收货")) {
			stateB.setVisibility(View.VISIBLE);
			cancelB.setVisibility(View.VISIBLE);
			stateB.setText(R.string.order_flow_receive);
			cancelB.setText("查看物流");
			stateB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Confirming receipt starts at once, without a dialog; the reply arrives as
					// TRUE_R.
					int index = Integer.parseInt(view.getTag().toString());
					String order_id = listItem.get(index).get("order_id").toString();
					params.clear();
					params.put("key", app.getPreferences().getString("userkey", ""));
					params.put("order_id", order_id);
					startAnim();
					new Thread(runnable_receive).start();
				}
			});
			if (cancelB != null) {
				cancelB.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// 查看物流
						String order_id = listItem.get(Integer.parseInt(view.getTag().toString())).get("order_id")
								.toString();
						Intent intent = new Intent(MyOrderActivity.this, ExpressageActivity.class);
						intent.putExtra("order_id", order_id);
						startActivity(intent);
					}
				});
			}
		} else if (state_dese.equals("交易完成")) {
			// This button's visibility was already set from evaluation_state, so only unrated
			// finished orders show it.
			stateB.setText("我要评价");
			stateB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int index = Integer.parseInt(view.getTag().toString());
					ord_listItem = listItem;
					String order_id = ord_listItem.get(index).get("order_id").toString();
					Log.i("order_id", order_id);
					Intent intent = new Intent(MyOrderActivity.this, EvaluateActivity.class);
					intent.putExtra("order_id", order_id);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Drives paging from the pull gestures. Both directions share runnable and report through TRUE
	 * or FALSE.
	 */
	private PullToRefreshListView.OnRefreshListener2<ListView> listener = new PullToRefreshListView.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			startAnim();
			curpage = 1;
			params.clear();
			params.put("state_type", state);
			params.put("key", loginkey);
			params.put("curpage", curpage + "");
			// Set before the thread starts, so handleMessage sees IS_REFLASH when the page
			// arrives.
			action = ListViewUtil.IS_REFLASH;
			new Thread(runnable).start();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With hasmore false, the page count stays where it is and only the pull ends. For
			// example, on page 2 with hasmore true, a pull-up asks for page 3.
			if (hasmore) {
				action = ListViewUtil.IS_ADD;
				curpage += 1;
				params.clear();
				params.put("state_type", state);
				params.put("key", loginkey);
				params.put("curpage", curpage + "");
				new Thread(runnable).start();
			} else {
				onRefreshComplete(ListViewUtil.IS_ADD);
				Toast.makeText(MyOrderActivity.this, "已经到底了！", Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Draws one group row. It formats the group's add_time into date, then builds a store helper
	 * for this row and fills it from order_list.
	 */
	private ListViewUtil.OnListViewListener groupListViewListener = new ListViewUtil.OnListViewListener() {
		@Override
		public void onCreateItem(final int position, View convertView, ViewGroup parent) {
			ArrayList<HashMap<String, Object>> listItem = groupListViewUtil.getListItem();
			convertView.setTag(R.id.tag_json, listItem.get(position).get("json"));

			listItem.get(position).get("pay_sn").toString();
			// add_time is in seconds, so it is multiplied by 1000 for the millisecond constructor;
			// 60 becomes 60000.
			long add_time = Long.parseLong(listItem.get(position).get("add_time").toString());
			String extend_order_goods = listItem.get(position).get("order_list").toString();
			// Formats in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sdf.format(new java.sql.Date(add_time * 1000L));
			new AQuery(MyOrderActivity.this);
			/***
			 * 所有订单的商户列表
			 */
			ListView storeList = (ListView) convertView.findViewById(R.id.layout_list_store);
			// Replaces the shared storeListViewUtil, which initStoreList and storeListViewListener
			// then use for this row.
			storeListViewUtil = new ListViewUtil(MyOrderActivity.this, storeList, R.layout.item_list_order_store,
					storeListViewListener);
			initStoreList(extend_order_goods);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}
	};

	/**
	 * Draws one store order inside a group row. It fills the texts, sets the button look by state
	 * and wires the actions, then builds the goods list for that order.
	 */
	private ListViewUtil.OnListViewListener storeListViewListener = new ListViewUtil.OnListViewListener() {
		@Override
		public void onCreateItem(final int position, View convertView, ViewGroup parent) {
			/** setTag() */
			ArrayList<HashMap<String, Object>> listItem = storeListViewUtil.getListItem();
			convertView.setTag(R.id.tag_json, listItem.get(position).get("json"));

			/** 商户名,商品单号 */
			String order_id = listItem.get(position).get("order_id").toString();
			String evaluation_state = listItem.get(position).get("evaluation_state").toString();
			String store_name = listItem.get(position).get("store_name").toString();
			String order_sn = listItem.get(position).get("order_sn").toString();
			/** 商户商品总价格 , 状态 */
			String order_amount = listItem.get(position).get("order_amount").toString();
			String state_desc = listItem.get(position).get("state_desc").toString();
			/** 运费 */
			String shipping_fee = listItem.get(position).get("shipping_fee").toString();
			/** order_goods的集合 */
			String extend_order_goods = listItem.get(position).get("extend_order_goods").toString();

			/** 设置自由listView显示内容 */
			AQuery aq = new AQuery(MyOrderActivity.this);
			aq.id(convertView.findViewById(R.id.textView_store_content)).text(store_name);
			aq.id(convertView.findViewById(R.id.textView_order_code_content)).text(order_sn);
			aq.id(convertView.findViewById(R.id.textView_all_info_price_content)).text("¥：" + order_amount);
			aq.id(convertView.findViewById(R.id.textView_all_info_state)).text(state_desc);
			aq.id(convertView.findViewById(R.id.textView_all_info_fare_content)).text(shipping_fee);
			aq.id(convertView.findViewById(R.id.textView_order_id)).text(order_id);
			aq.id(convertView.findViewById(R.id.textView_data_content)).text(date);
			TextView button = (TextView) convertView.findViewById(R.id.button_state_event);
			// Both buttons carry the position as tag; makeOrderEvent's listeners read it back to
			// find the order.
			button.setTag(position);
			TextView Cancel = (TextView) convertView.findViewById(R.id.button_cancel_event);
			Cancel.setTag(position);
			Log.i("positionxxx", Integer.toString(position));
			// An evaluation_state of "0" shows the rating button and "1" hides it; other values
			// leave the button as it was.
			if (state_desc.equals("交易完成") && evaluation_state.equals("0")) {
				aq.id(convertView.findViewById(R.id.textView_evaluation)).text("未评价");
				button.setVisibility(View.VISIBLE);
			} else if (state_desc.equals("交易完成") && evaluation_state.equals("1")) {
				aq.id(convertView.findViewById(R.id.textView_evaluation)).text("已评价");
				button.setVisibility(View.GONE);
			}
			// A lock_state of "1" shows a disabled gray button and "0" an enabled refund button;
			// other values keep the earlier look.
			if (state_desc.equals("待发货") && listItem.get(position).get("lock_state").toString().equals("1")) {
				button.setText("退货退款中");
				button.setEnabled(false);
				button.setTextColor(getResources().getColor(R.color.textcolor_gray));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style1));
			} else if (state_desc.equals("待发货") && listItem.get(position).get("lock_state").toString().equals("0")) {
				button.setText("申请退款");
				button.setEnabled(true);
				button.setTextColor(getResources().getColor(R.color.header_bg));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_style2));
			}
			/** 订单操作监听事件 */
			makeOrderEvent(Cancel, button, listItem, state_desc);
			/** 商品json */
			ListView goodsList = (ListView) convertView.findViewById(R.id.layout_list_goods);
			// Replaces the shared goodsListViewUtil just before initGoodsList fills it.
			goodsListViewUtil = new ListViewUtil(MyOrderActivity.this, goodsList, R.layout.item_list_order_goods,
					goodsListViewListener);
			initGoodsList(extend_order_goods);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The order id is read back from the text filled in onCreateItem, so the row's
			// textView_order_id must hold it.
			TextView tet_order_id = (TextView) view.findViewById(R.id.textView_order_id);
			String order_id = tet_order_id.getText().toString();
			Intent intent = new Intent(MyOrderActivity.this, MyOrderDetailsActivity.class);
			intent.putExtra("order_id", order_id);
			startActivity(intent);
		}
	};

	// 商品
	private ListViewUtil.OnListViewListener goodsListViewListener = new ListViewUtil.OnListViewListener() {

		@Override
		public void onCreateItem(final int position, View convertView, ViewGroup parent) {
			/** setTag() */
			ArrayList<HashMap<String, Object>> listItem = goodsListViewUtil.getListItem();
			// Tags the row with its JSON so that onItemClick can read goods_id later.
			convertView.setTag(R.id.tag_json, listItem.get(position).get("json"));
			String goods_name = listItem.get(position).get("goods_name").toString();
			String goods_price = listItem.get(position).get("goods_price").toString();
			String goods_num = listItem.get(position).get("goods_num").toString();
			int defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
			String goods_image_url = listItem.get(position).get("goods_image_url").toString();
			/** 设置自由listView显示内容 */
			AQuery aq = new AQuery(MyOrderActivity.this);
			// AQuery loads goods_image_url with memory and file caching, a target width of 200 and
			// defaultImg as the fallback resource.
			aq.id(convertView.findViewById(R.id.imageView_goods_img)).image(goods_image_url, true, true, 200,
					defaultImg);
			aq.id(convertView.findViewById(R.id.textView_goods_name)).text(goods_name);

			aq.id(convertView.findViewById(R.id.textView_goods_price_content)).text(goods_price);
			aq.id(convertView.findViewById(R.id.textView_goods_count_content)).text(goods_num);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// optString gives "" when goods_id is absent, and that empty id is still sent on.
			JSONObject json = (JSONObject) view.getTag(R.id.tag_json);
			String goods_id = json.optString("goods_id");
			Intent intent = new Intent(MyOrderActivity.this, GoodsDetailActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
		}
	};

}
