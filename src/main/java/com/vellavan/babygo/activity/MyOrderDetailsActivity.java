/*
 * Shows one order's details for the logged-in user and lets them act on it. onCreate reads
 * order_id from the intent and, when a stored user key exists, fetches the order on a worker
 * thread; the result comes back as a Message to this activity's own Handler. handleMessage chooses
 * which buttons and fields to show from the order's state_desc text, fills them, and builds a list
 * sized to show every item row. The shared params map carries key and order_id to every request
 * thread. The pay handlers read the result map kept from the last successful fetch.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.adapter.OrderStateSendAdapter;
import com.vellavan.babygo.alipay.AlipayUtil;
import com.vellavan.babygo.alipay.Result;
import com.vellavan.babygo.alipay.WeixinpayUtil;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderDetailsActivity extends Activity implements Handler.Callback,
		View.OnClickListener {

	/**
	 * Message codes for handleMessage: TRUE is a detail reply, TRUE_C a cancel reply, FALSE a null
	 * reply. TRUE_R carries an item position in its data bundle; it is not sent from this class,
	 * but the handler is handed to OrderStateSendAdapter.
	 */
	private final int TRUE = 200;
	private final int TRUE_C = 204;
	private final int TRUE_R = 202;
	private final int FALSE = 404;
	private Handler handler;
	private MyApplication app;
	private AQuery aq;
	private String order_id;
	private HashMap<String, Object> result;
	private String state;
	/**
	 * Request codes for ReturnGoodsActivity; onActivityResult tests the result code against the
	 * same numbers 11 and 12.
	 */
	public static final int RETURN_GOODS = 11;
	public static final int RETURN_MONEY = 12;
	private Button btn;

	private int position;

	protected LoadingDialog loadingDialog;

	/**
	 * Built when the activity is constructed and passed to WeixinpayUtil.pay for WeChat payments.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Request arguments read by whichever runnable runs next, so they must be filled before each
	 * thread is started.
	 */
	HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_details_acticity);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		// Null if the launching intent did not set the extra.
		order_id = getIntent().getStringExtra("order_id");
		aq = new AQuery(this);

		initview();
		// An empty key means no login, so no fetch runs and the loading dialog is never created.
		String loginkey = app.getPreferences().getString("userkey", "");
		if (!loginkey.equals("")) {
			// The spinner stays up until handleMessage closes it after the reply.
			startAnim();
			params.put("key", loginkey);
			params.put("order_id", order_id);
			// The request runs off the main thread; its result returns through handler.
			new Thread(runnable).start();
		} else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
		}

	}

	private Dialog dialog_del, dialog_pay;

	/**
	 * Builds two title-less bottom-sheet dialogs, confirm-cancel and choose-payment, and routes
	 * every button to onClick, which dispatches by view id.
	 */
	public void initview() {
		View view_delete = LayoutInflater.from(this).inflate(
				R.layout.dialog_del, null);
		dialog_del = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog_del.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_del.setCancelable(true);
		dialog_del.setContentView(view_delete);
		view_delete.findViewById(R.id.text_del_left).setOnClickListener(this);
		view_delete.findViewById(R.id.text_del_right).setOnClickListener(this);
		View view_pay = LayoutInflater.from(this).inflate(R.layout.dialog_pay,
				null);
		dialog_pay = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_pay.setCancelable(true);
		dialog_pay.setContentView(view_pay);
		view_pay.findViewById(R.id.text_pay_left).setOnClickListener(this);
		view_pay.findViewById(R.id.text_pay_right).setOnClickListener(this);
		findViewById(R.id.txt_header_left).setOnClickListener(this);
		findViewById(R.id.txt_cancel).setOnClickListener(this);
		findViewById(R.id.txt_pay).setOnClickListener(this);
		findViewById(R.id.txt_tuihuo).setOnClickListener(this);
		findViewById(R.id.txt_wuliu).setOnClickListener(this);

	}

	/**
	 * Runs on the main thread, because the Handler was created there in onCreate, so it may touch
	 * views directly.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			// 获取数据成功后调用这个方法
			result = (HashMap<String, Object>) msg.obj;
			// The "result" entry is a Boolean; false means the server refused, so the error is
			// shown and a Keyresult event goes out on EventBus.
			if ((Boolean) result.get("result")) {
				state = result.get("state_desc").toString();
				// Unpaid orders hide the logistics button and show the ll_commit bar; later states
				// show the pay time instead.
				if (result.get("state_desc").toString().equals("待付款")) {
					aq.id(findViewById(R.id.txt_wuliu)).visibility(View.GONE);
					aq.id(findViewById(R.id.txt_state)).text("待付款");
					aq.id(findViewById(R.id.ll_commit)).visibility(View.VISIBLE);
				} else if (result.get("state_desc").toString().equals("待收货")) {
					
					aq.id(findViewById(R.id.txt_state)).text("待收货");
					aq.id(findViewById(R.id.text_pay_time)).visibility(
							View.VISIBLE);
					aq.id(findViewById(R.id.text_pay_time)).text(
							"付款时间："+result.get("pay_time"));
					// Any lock_state other than "0" greys out the return button and disables its
					// click.
					if (!result.get("lock_state").equals("0")) {
						TextView tv=(TextView)findViewById(R.id.txt_tuihuo);
						tv.setClickable(false);
						tv.setText("退货退款中");
						tv.setTextColor(getResources().getColor(R.color.textcolor_gray));
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.returngoods_btn));
					}
				} else if (result.get("state_desc").toString().equals("待评价")) {
					aq.id(findViewById(R.id.txt_state)).text("待评价");
					aq.id(findViewById(R.id.text_pay_time)).visibility(
							View.VISIBLE);
					aq.id(findViewById(R.id.text_pay_time)).text(
							"付款时间："+result.get("pay_time"));
				} else if (result.get("state_desc").toString().equals("待发货")) {
					aq.id(findViewById(R.id.txt_wuliu)).visibility(View.GONE);
					aq.id(findViewById(R.id.txt_state)).text("待发货");
					// Awaiting-shipment orders show the ll_commit2 bar and the header title.
					aq.id(findViewById(R.id.ll_commit2)).visibility(View.VISIBLE);
					aq.id(findViewById(R.id.text_pay_time)).visibility(
							View.VISIBLE);
					aq.id(findViewById(R.id.text_pay_time)).text(
							"付款时间："+result.get("pay_time"));
					if (!result.get("lock_state").equals("0")) {
						TextView tv=(TextView)findViewById(R.id.txt_tuihuo);
						tv.setClickable(false);
						tv.setText("退货退款中");
						tv.setTextColor(getResources().getColor(R.color.textcolor_gray));
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.returngoods_btn));
					}
					findViewById(R.id.layout_header_title).setVisibility(
							View.VISIBLE);
				}else {
					// Any other state text is shown as-is with the logistics button hidden.
					aq.id(findViewById(R.id.txt_wuliu)).visibility(View.GONE);
					aq.id(findViewById(R.id.txt_state)).text(result.get("state_desc").toString());
				}
				// state is passed on so the item adapter can render rows for this order state.
				setTextView(result, aq, state, handler);
				aq.id(findViewById(R.id.scroll_goodsdetails)).visibility(
						View.VISIBLE);
			} else {
				Toast.makeText(this, result.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			// Closes the spinner on both the success and refusal paths.
			loadingDialog.closeDialog();
			break;

		case TRUE_C:
			// 取消订单请求返回后调用
			HashMap<String, Object> result1 = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result1.get("result")) {
				Toast.makeText(this, "取消订单成功！", Toast.LENGTH_SHORT).show();
				// A successful cancel closes the screen.
				finish();
			} else {
				Toast.makeText(this, result1.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result1, this));
			}
			loadingDialog.closeDialog();
			break;
		case TRUE_R:
			// Returns one item (state "goods"), unlike the whole-order return from txt_tuihuo,
			// which sends position -1 and state "money".
			position = msg.getData().getInt("position");
			Intent intent = new Intent(this, ReturnGoodsActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("position", position);
			intent.putExtra("state", "goods");
			startActivityForResult(intent, RETURN_GOODS);
			break;
		// A null reply shows no message; only the spinner is closed.
		case FALSE:
			if (loadingDialog != null) {
				loadingDialog.closeDialog();
			}
			break;
		}
		return false;
	}

	/**
	 * Each value is read with toString, so every listed key must be present in result.
	 */
	public void setTextView(HashMap<String, Object> result, AQuery aq,
			String state, Handler handler) {
		aq.id(findViewById(R.id.textView_item1_name)).text(
				result.get("reciver_name").toString()); // 收货人姓名
		aq.id(findViewById(R.id.textView_item1_phone)).text(
				result.get("phone").toString()); // 收货人电话
		aq.id(findViewById(R.id.textView_item1_address)).text(
				"收货地址:" + result.get("address").toString()); // 收货人地址
		aq.id(findViewById(R.id.text_fare)).text(
				result.get("shipping_fee").toString()); // (运费信息)
		aq.id(findViewById(R.id.text_price)).text(
				result.get("order_amount").toString()); // (应付金额)
		aq.id(findViewById(R.id.text_store_name)).text(
				result.get("store_name").toString()); // 店铺名称
		aq.id(findViewById(R.id.text_order_sn)).text(
				"订单编号:  " + result.get("order_sn").toString()); // 订单编号

		aq.id(findViewById(R.id.text_add_time)).text(
				"生成时间:  " + result.get("add_time").toString()); // 生成时间

		/* 订单详情list */

		ListView listView = (ListView) findViewById(R.id.listView_order_list);
		// Replaces the listItem field so the click listener below indexes the same rows the
		// adapter shows.
		listItem = (ArrayList<HashMap<String, Object>>) result.get("listItem");
		Log.i("listItem", listItem.toString());
		final OrderStateSendAdapter listAdpter = new OrderStateSendAdapter(
				MyOrderDetailsActivity.this, listItem, state, handler);
		fixListViewHeight(listView, listAdpter);
	}

	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	// 重新计算listview的高度
	public void fixListViewHeight(ListView listView,
			BaseAdapter adapter) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		if (adapter == null) {
			return;
		}
		// Sums each row's natural height, then adds one divider per gap; for example 3 rows of 100
		// px with a 2 px divider give 300 + 2 × 2 = 304 px, so the list shows all rows without
		// scrolling itself.
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			// 计算子项View的宽高
			View listViewItem = adapter.getView(i, null, listView);
			// A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports the height it wants.
			listViewItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		// The adapter is attached only after the height is set.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {

				// index is the clicked row, which matches listItem's order.
				Intent intent = new Intent(MyOrderDetailsActivity.this,
						GoodsDetailActivity.class);
				intent.putExtra("goods_id",
						listItem.get(index).get("goods_id").toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * Reuses a single LoadingDialog across the fetch and cancel requests.
	 */
	private void startAnim() {
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	/**
	 * Reads params when it runs, so callers refill the map before starting it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			HashMap<String, Object> result = OrderControl
					.GetOrderDatil(params);
			// sendMessage from this worker thread queues the Message for handleMessage on the main
			// thread.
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
	 * Same pattern as runnable, but cancels the order and replies with TRUE_C.
	 */
	Runnable runnable_cancel = new Runnable() {

		@Override
		public void run() {
			// 在这里进行 http request.网络请求相关操作
			HashMap<String, Object> result = OrderControl
					.Order_cancle(params);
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_header_left:
			finish();
			break;
		case R.id.txt_wuliu:
			Intent intent2 = new Intent(this, ExpressageActivity.class);
			intent2.putExtra("order_id", order_id);
			startActivity(intent2);
			break;
		// Only opens the confirm dialog; the cancel request starts from text_del_left.
		case R.id.txt_cancel:
			dialog_del.show();
			break;
		case R.id.txt_pay:
			dialog_pay.show();
			break;
		case R.id.txt_tuihuo:
			Intent intent = new Intent(this, ReturnGoodsActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("position", -1);
			intent.putExtra("state", "money");
			startActivityForResult(intent, RETURN_MONEY);
			break;
		// Confirmed cancel: params is rebuilt from the stored key and order_id before the thread
		// starts.
		case R.id.text_del_left:
			dialog_del.dismiss();
			// 取消订单
			params.clear();
			params.put("key", app.getPreferences().getString("userkey", ""));
			params.put("order_id", order_id);
			startAnim();
			new Thread(runnable_cancel).start();
			break;
		case R.id.text_del_right:
			dialog_del.dismiss();
			break;
		// Alipay: app name as subject, store name as memo, order_amount as price; the outcome
		// reaches mHandler as SDK_PAY_FLAG.
		case R.id.text_pay_left:
			dialog_pay.dismiss();

			// 点击 支付宝按钮
			String name_zfb = getString(R.string.app_name);
			String memo_zfb = result.get("store_name").toString();
			String price_zfb = result.get("order_amount").toString();
			String pay_sn1 = result.get("pay_sn").toString();
			AlipayUtil alipayUtil = new AlipayUtil(MyOrderDetailsActivity.this,
					mHandler);
			alipayUtil.setPay_sn(pay_sn1);
			// 调用支付宝支付客户端
			alipayUtil.pay(name_zfb, memo_zfb, price_zfb);

			break;
		case R.id.text_pay_right:
			dialog_pay.dismiss();
			// 点击 微信支付按钮数据
			String name = "chaomashuo";
			String pay_sn2 = result.get("pay_sn").toString();
			String memo = result.get("store_name").toString();
			String price = result.get("order_amount").toString();
			Log.i("map2.geT price", price);
			// The amount is turned into whole cents by multiplying by 100 and rounding, so "0.29"
			// gives 29 (not the 28 that cutting 28.999999999999996 would give).
			String pricedouble = String.valueOf(Math.round(Double.parseDouble(price)
					* 100));
			// Math.round returns a long, so the string has no dot and index 0 is the whole value;
			// for example "12.50" becomes 1250.
			String[] priceArrlist = pricedouble.split("\\.");
			Loger.i("TAG", "name:" + name + "," + "memo:" + memo + "," + "price:"
					+ price);
			WeixinpayUtil weixinpayUtil = new WeixinpayUtil();
			weixinpayUtil.pay(MyOrderDetailsActivity.this, msgApi, name,
					priceArrlist[0], pay_sn2);
			break;
		}
	}

	/**
	 * Message codes handled by mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Created during construction on the main thread, so it uses that thread's Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Result parses the raw status string; TextUtils.equals accepts a null status and
				// treats it as failure.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyOrderDetailsActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MyOrderDetailsActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(MyOrderDetailsActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			// Shows the check result carried in msg.obj as text.
			case SDK_CHECK_FLAG: {
				Toast.makeText(MyOrderDetailsActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Result code 11 or 12, whatever the request code, refetches the order so handleMessage
	 * re-renders the screen with the new state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 11) {
			// 重新获取订单详情
			params.clear();
			params.put("key", app.getPreferences().getString("userkey", ""));
			params.put("order_id", order_id);
			startAnim();
			new Thread(runnable).start();
		}
		if (resultCode == 12) {
			// 重新获取订单详情
			params.clear();
			params.put("key", app.getPreferences().getString("userkey", ""));
			params.put("order_id", order_id);
			startAnim();
			new Thread(runnable).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
