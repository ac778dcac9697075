/*
 * Lists the user's return-goods and refund requests in two tabs. It loads them page by page from
 * OrderControl on background threads and lets the user cancel a request or open its detail or
 * consignment screen. Each load or cancel fills the shared params map, shows the loading dialog
 * and starts one of four runnables. Each runnable posts its result map, or FALSE when it gets
 * null, to a handler whose callback is this activity, so handleMessage runs on the main thread.
 * The state string picks the tab, and isAdd decides whether a list answer replaces listItem or is
 * appended to it.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.adapter.ReturnGoodsAdapter;
import com.vellavan.babygo.adapter.ReturnMoneyAdapter;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ReturnMoneyActivity extends Activity implements View.OnClickListener, Handler.Callback {
	/**
	 * Message codes. The runnables here send TRUE_GOODS, TRUE_MONEY, CANCEL_GOODS and
	 * CANCEL_MONEY, or FALSE when OrderControl returns null. TURE_C, TURE_D and TURE_F are not
	 * sent from this class and carry a refund_id in the message's data Bundle.
	 */
	private final int TRUE_GOODS = 200;
	private final int FALSE = 404;
	private final int TRUE_MONEY = 201;
	private final int TURE_C = 202;
	private final int CANCEL_GOODS = 203;
	private final int CANCEL_MONEY = 204;
	private final int TURE_F = 206;
	private final int TURE_D = 205;

	/**
	 * Confirmation dialog for cancelling a request. It is built once in initView and shown on
	 * TURE_C; its left text starts the cancellation and its right text only dismisses it.
	 */
	private Dialog dialog;

	private Handler handler;
	private PullToRefreshListView listView;
	private static MyApplication app;
	/**
	 * Request parameters read by whichever runnable is started next; every caller clears and
	 * refills the map before starting the thread.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private LoadingDialog loadingDialog;
	/**
	 * Rows behind the current adapter: a first-page answer replaces the list, and a later page is
	 * appended to it in place.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private ReturnGoodsAdapter returngoodsadapter;
	private ReturnMoneyAdapter returnmoneyadapter;
	private String loginkey = "";
	/**
	 * Id of the row last acted on, taken from a TURE_C, TURE_D or TURE_F message. A cancel sends
	 * it as return_id on the goods tab and as refund_id on the money tab.
	 */
	private String refundId = "";
	/**
	 * True only after a pull-up, where the next answer is appended. Every other load sets it to
	 * false so the answer replaces the list.
	 */
	private Boolean isAdd = false;
	/**
	 * page is the page size sent with each list request and curpage the 1-based page number; after
	 * a first load, one pull-up sends curpage 2 with page 10.
	 */
	private int page = 10;
	private int curpage = 1;
	private ArrayList<HashMap<String, Object>> ord_listItem;
	/**
	 * Selected tab, either state_returngoods or state_returnmoney; it starts on goods and is
	 * changed only by the radio group.
	 */
	private String state = "state_returngoods";
	private Boolean hasmore = true;
	

	/**
	 * Reloads every time the screen becomes visible, including on return from a detail or
	 * consignment screen: the current tab from its first page.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The user key is reread from preferences on every start, so a key saved by another screen
		// is used on return.
		loginkey = app.getPreferences().getString("userkey", "");
		curpage = 1;
		isAdd = false;
		params.clear();
		params.put("key", loginkey);
		params.put("page", page + "");
		params.put("curpage", curpage + "");
		startAnim();
		if (state.equals("state_returngoods")) {
			new Thread(runnable_goods).start();
		}
		if (state.equals("state_returnmoney")) {
			new Thread(runnable_money).start();
		}
	}

	/**
	 * The handler gets this activity as its callback before onStart can start a thread, so every
	 * runnable's message reaches handleMessage on the main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_money_acitivy);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		initView();
	}

	private void initView() {
		new AQuery(this);

		View dialogDelView = LayoutInflater.from(this).inflate(R.layout.dialog_del, null);
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(dialogDelView);
		TextView txtleft = (TextView) dialogDelView.findViewById(R.id.text_del_left);
		TextView txtright = (TextView) dialogDelView.findViewById(R.id.text_del_right);
		TextView txttitle = (TextView) dialogDelView.findViewById(R.id.txt_del_title);
		txttitle.setText("您确定取消该申请？");
		txtleft.setText("取消申请");
		txtright.setText("我再想想");
		txtleft.setOnClickListener(this);
		txtright.setOnClickListener(this);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.lin);

		listView = (PullToRefreshListView) findViewById(R.id.listView_order_list);
		listView.setOnRefreshListener(listener);
		// Switching tabs resets paging and hasmore and loads the first page of the new tab.
		// listItem keeps the old tab's rows until that answer replaces them.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.returngoods:
					state = "state_returngoods";
					curpage = 1;
					isAdd = false;
					hasmore = true;
					params.clear();
					params.put("key", loginkey);
					params.put("page", page + "");
					params.put("curpage", curpage + "");
					startAnim();
					new Thread(runnable_goods).start();
					break;
				case R.id.returnmoney:
					state = "state_returnmoney";
					curpage = 1;
					isAdd = false;
					hasmore = true;
					startAnim();
					params.clear();
					params.put("key", loginkey);
					params.put("page", page + "");
					params.put("curpage", curpage + "");
					new Thread(runnable_money).start();
					break;
				}
			}

		});
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
	}

	/**
	 * Creates the loading dialog on first use and shows it; handleMessage closes it after any
	 * message.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		// Confirmed cancel: the key comes straight from preferences and the stored refundId goes
		// under the parameter name that the tab's cancel call uses.
		case R.id.text_del_left:
			dialog.dismiss();
			startAnim();
			params.clear();
			params.put("key", app.getPreferences().getString("userkey", ""));
			if (state.equals("state_returngoods")) {
				params.put("return_id", refundId);
				new Thread(runnable_cgoods).start();
			}
			if (state.equals("state_returnmoney")) {
				params.put("refund_id", refundId);
				new Thread(runnable_cmoney).start();
			}
			break;
		case R.id.text_del_right:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Runs on the main thread for every message and always returns false. List codes fill or
	 * extend the list, cancel codes reload the tab on success, and the other codes open the dialog
	 * or a screen. A code with no case, such as FALSE, still reaches the two closing calls at the
	 * end.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE_GOODS:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> resultgoods = (HashMap<String, Object>) msg.obj;
			// A false result hides the list, shows the error text from the answer and posts a
			// Keyresult event with the whole result map.
			if ((Boolean) resultgoods.get("result")) {
				hasmore = (Boolean) resultgoods.get("hasmore");
				if (!isAdd) {
					listItem = (ArrayList<HashMap<String, Object>>) resultgoods.get("listItem");
					// First page: a new adapter over the returned rows, attached through
					// fixListViewHeight. The money tab attaches its adapter directly instead.
					returngoodsadapter = new ReturnGoodsAdapter(this, listItem, handler);
					fixListViewHeight(listView, returngoodsadapter);
				} else if (isAdd) {
					// Every page is appended, the last one (hasmore false) too, with a toast.
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) resultgoods.get("listItem");
					for (int i = 0; i < datas.size(); i++) {
						listItem.add(datas.get(i));
					}
					returngoodsadapter.notifyDataSetChanged();
					if (!hasmore) {
						Toast.makeText(this, "已经到底了！", Toast.LENGTH_SHORT).show();
					}
				}
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				Toast.makeText(this, resultgoods.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(resultgoods, this));
			}
			break;
		// Same handling as the goods case, using ReturnMoneyAdapter and attaching it directly with
		// setAdapter.
		case TRUE_MONEY:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> resultmoney = (HashMap<String, Object>) msg.obj;
			if ((Boolean) resultmoney.get("result")) {
				hasmore = (Boolean) resultmoney.get("hasmore");
				if (!isAdd) {
					listItem = (ArrayList<HashMap<String, Object>>) resultmoney.get("listItem");
					returnmoneyadapter = new ReturnMoneyAdapter(this, listItem, handler);
					listView.setAdapter(returnmoneyadapter);
				} else if (isAdd) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) resultmoney.get("listItem");
					for (int i = 0; i < datas.size(); i++) {
						listItem.add(datas.get(i));
					}
					returnmoneyadapter.notifyDataSetChanged();
					if (!hasmore) {
						Toast.makeText(this, "已经到底了！", Toast.LENGTH_SHORT).show();
					}
				}
				listView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.GONE);
				Toast.makeText(this, resultmoney.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(resultmoney, this));
			}
			break;
		// Only stores the id and asks for confirmation; nothing is sent until the left dialog text
		// is tapped.
		case TURE_C:
			refundId = msg.getData().getString("refund_id");
			dialog.show();
			break;
		case CANCEL_GOODS:
			HashMap<String, Object> cResultgoods = (HashMap<String, Object>) msg.obj;
			if ((Boolean) cResultgoods.get("result")) {
				// The reload after a cancellation sends only the key, with no page parameters: the
				// first page, which replaces the list.
				startAnim();
				curpage = 1;
				isAdd = false;
				params.clear();
				params.put("key", loginkey);
				new Thread(runnable_goods).start();
				Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, cResultgoods.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(cResultgoods, this));
			}
			break;
		case CANCEL_MONEY:
			HashMap<String, Object> cResultmoney = (HashMap<String, Object>) msg.obj;
			if ((Boolean) cResultmoney.get("result")) {
				startAnim();
				curpage = 1;
				isAdd = false;
				params.clear();
				params.put("key", loginkey);
				new Thread(runnable_money).start();
				Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, cResultmoney.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(cResultmoney, this));
			}
			break;
		// Opens the goods-return or refund detail screen depending on the tab, passing the id
		// under refund_id.
		case TURE_D:
			refundId = msg.getData().getString("refund_id");
			if (state.equals("state_returngoods")) {
				Intent bintent1 = new Intent(this, Return_GoodsDetail.class);
				bintent1.putExtra("refund_id", refundId);
				startActivity(bintent1);
			} else {
				Intent bintent2 = new Intent(this, Refund_details.class);
				bintent2.putExtra("refund_id", refundId);
				startActivity(bintent2);
			}
			break;
		// Opens the consignment screen for the id on either tab; onStart reloads the tab when the
		// user comes back.
		case TURE_F:
			refundId = msg.getData().getString("refund_id");
			Intent intent = new Intent(this, ConsignmentActivity.class);
			intent.putExtra("refund_id", refundId);
			startActivity(intent);
			break;
		}
		// Reached for every message, including FALSE and the navigation codes, so the pull
		// indicator and loading dialog always stop.
		listView.onRefreshComplete();
		loadingDialog.closeDialog();
		return false;

	}

	/**
	 * Runs off the main thread. It reads params as filled by the caller and hands the answer to
	 * the handler as TRUE_MONEY, or as FALSE when OrderControl returns null.
	 */
	Runnable runnable_money = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> map = OrderControl.GetReturnMoney(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				msg.what = TRUE_MONEY;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);

			}
		}
	};

	/**
	 * Same pattern for the return-goods list, answering with TRUE_GOODS.
	 */
	Runnable runnable_goods = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> map = OrderControl.GetReturnGoods(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				msg.what = TRUE_GOODS;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);

			}
		}
	};
	// 取消退货申请
	Runnable runnable_cgoods = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> map = OrderControl.CancelReturnGoods(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				msg.what = CANCEL_GOODS;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);

			}
		}
	};
	// 取消退款申请
	Runnable runnable_cmoney = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> map = OrderControl.CancelReturnMoney(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				msg.what = CANCEL_MONEY;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);

			}
		}
	};
	/**
	 * Pull-down reloads page 1 of the current tab. Pull-up asks for the next page and sets isAdd
	 * so the rows are appended.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			curpage = 1;
			isAdd = false;
			params.clear();
			params.put("key", loginkey);
			params.put("page", page + "");
			params.put("curpage", curpage + "");
			// A tab has no adapter yet while its first load has not answered.
			if (state.equals("state_returngoods")) {
				if (returngoodsadapter != null) returngoodsadapter.notifyDataSetChanged();
				new Thread(runnable_goods).start();
			}
			if (state.equals("state_returnmoney")) {
				if (returnmoneyadapter != null) returnmoneyadapter.notifyDataSetChanged();
				new Thread(runnable_money).start();

			}

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// Advances the page before the request, for example from 1 to 2 after the first load,
			// and the answer is appended.
			curpage++;
			isAdd = true;
			params.clear();
			params.put("key", loginkey);
			params.put("page", page + "");
			params.put("curpage", curpage + "");

			params.put("key", app.getPreferences().getString("userkey", ""));
			if (state.equals("state_returngoods")) {
				new Thread(runnable_goods).start();
			}
			if (state.equals("state_returnmoney")) {
				new Thread(runnable_money).start();
			}
		}

	};

	// 测量各项高度并设置适配器
	public void fixListViewHeight(PullToRefreshListView listView, BaseAdapter listAdpter) {
		// Builds each row view with the list view as parent and measures it with unspecified size,
		// adding up the heights. It sets the layout params back on the list view and then attaches
		// the adapter. With a null adapter nothing changes.
		int totalHeight = 0;
		if (listAdpter != null) {
			int len = listAdpter.getCount();
			for (int i = 0; i < len; i++) {
				View listViewItem = listAdpter.getView(i, null, listView);
				listViewItem.measure(0, 0);
				totalHeight += listViewItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			listView.setLayoutParams(params);
			listView.setAdapter(listAdpter);
		}
	}

}
