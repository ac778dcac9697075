/*
 * Shows one refund, named by the refund_id extra and fetched with OrderControl.GetReturnItemDetail
 * on a worker thread. onCreate opens the loading dialog and stores the userkey in params, and
 * initView adds refund_id and starts runnable_itemdetail. handleMessage fills the views, keeps
 * order_id for the view-order button and reveals the details block.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/*
 * 退款详情界面
 */
public class Refund_details extends Activity implements View.OnClickListener,
		Handler.Callback {

	private LoadingDialog loadingDialog;
	private Handler handler;
	private AQuery aq;
	private MyApplication app;
	/**
	 * order_id is set only by a successful load.
	 */
	private String refundid, order_id;

	private HashMap<String, String> params = new HashMap<String, String>();
	private String loginkey = "";

	private final int TRUE = 200;
	private final int FALSE = 404;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_details);
		app = (MyApplication) getApplication();
		// The dialog opens before the request starts and is closed in handleMessage for both
		// outcomes.
		startAnim();
		handler = new Handler(this);
		aq = new AQuery(this);
		loginkey = app.getPreferences().getString("userkey", "");
		params.put("key", loginkey);
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		initView();
	}

	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);// 显示进度条
	}

	// 初始化界面
	private void initView() {
		refundid = getIntent().getStringExtra("refund_id");
		findViewById(R.id.txt_check_order).setOnClickListener(this);
		// 详情的接口
		params.put("refund_id", refundid);
		new Thread(runnable_itemdetail).start();
	}

	// 头部返回按钮，查看订单按钮的点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		// 查看订单的按钮事件
		case R.id.txt_check_order:
			Intent intent = new Intent(Refund_details.this,
					MyOrderDetailsActivity.class);
			// order_id is still null if the tap comes before a successful load.
			intent.putExtra("order_id", order_id);
			startActivity(intent);
			break;
		}
	}

	// 联网获得退款详情
	Runnable runnable_itemdetail = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> map = OrderControl
					.GetReturnItemDetail(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				msg.what = TRUE;
				msg.obj = map;
			} else {
				msg.what = FALSE;
			}
			handler.sendMessage(msg);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case TRUE:
			HashMap<String, Object> resultitemdetails = (HashMap<String, Object>) msg.obj;
			if ((Boolean) resultitemdetails.get("result")) {
				order_id = resultitemdetails.get("order_id").toString();
				// add_time 是秒
				long time = Long.parseLong(resultitemdetails.get("add_time")
						.toString());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				aq.id(findViewById(R.id.txt_refundsn)).text(
						resultitemdetails.get("refund_sn").toString());
				aq.id(findViewById(R.id.txt_addtime))
						.text(sdf.format(new Date(time * 1000)));
				aq.id(findViewById(R.id.txt_goodsprice)).text(
						resultitemdetails.get("refund_amount").toString());
				aq.id(findViewById(R.id.txt_goodsnum)).text(
						resultitemdetails.get("goods_num").toString());
				aq.id(findViewById(R.id.txt_reason)).text(
						resultitemdetails.get("buyer_message").toString());
				aq.id(findViewById(R.id.txt_goodsname)).text(
						resultitemdetails.get("goods_name").toString());
				// 如果等于空的话就不用写留言
				if (resultitemdetails.get("seller_message").toString()
						.equals("null")) {
					aq.id(findViewById(R.id.txt_message)).text("暂无留言");
				} else {
					aq.id(findViewById(R.id.txt_message)).text(
							resultitemdetails.get("seller_message").toString());
				}
				aq.id(findViewById(R.id.txt_state)).text(
						resultitemdetails.get("seller_state_text").toString());
				// The details stay hidden until a load succeeds.
				aq.id(findViewById(R.id.details)).visibility(View.VISIBLE);
			} else {
				Toast.makeText(this, resultitemdetails.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(resultitemdetails, this));
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		}
		loadingDialog.closeDialog();
		return false;
	}
}
