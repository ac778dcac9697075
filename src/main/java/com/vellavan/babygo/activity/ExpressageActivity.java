/*
 * Shows the delivery tracking for one order. onCreate builds params from the stored "userkey" and
 * the "order_id" extra. initview then wires the back button and starts
 * ExpressageControl.GetExpressage on a worker thread. On a successful reply handleMessage fills
 * the e_name text, the tracking number and the tracking list through ExpressAdapter, and shows the
 * info panel. Otherwise it shows the empty panel and posts a Keyresult on the default EventBus.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.ExpressageControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.adapter.ExpressAdapter;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpressageActivity extends Activity implements Handler.Callback {
	private MyApplication app;
	private HashMap<String, String> params;
	private Handler handler;
	private LoadingDialog loadingDialog;
	private ListView listView; 
	private ArrayList<HashMap<String, Object>> listItem;
	

	
	private String orderid;

	private final int TRUE = 200;
	private final int FALSE = 404;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expressage);
		app = (MyApplication) getApplication();
		params = new HashMap<String, String>();
		// Created before initview starts the worker, which posts its reply through this handler.
		handler = new Handler(this);
		listView = (ListView)findViewById(R.id.listview_expressage);
		orderid = getIntent().getStringExtra("order_id");
		params.put("key", app.getPreferences().getString("userkey", ""));
    	params.put("order_id", orderid);	
		// initview also starts the request, so it must run after params holds both the key and the
		// order id.
		initview();
	
	}

	private void initview() {
		findViewById(R.id.txt_header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		startAnim();
		new Thread(runnable).start();
	}


	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = ExpressageControl.GetExpressage(params);
			Message msg = new Message();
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

	@Override
	public boolean handleMessage(Message msg) {
		// Only TRUE has a case. A FALSE message falls through to closing the dialog and leaves
		// both panels as the layout set them.
		switch (msg.what) {
		case TRUE:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if((Boolean) result.get("result")){
				
				AQuery aq = new AQuery(this);
				aq.id(findViewById(R.id.txt_e_name)).text(result.get("e_name").toString());
				aq.id(findViewById(R.id.txt_codenumber)).text("快递单号："+result.get("codenumber").toString());
				
				// Unchecked cast; "listItem" must be a list of row maps for ExpressAdapter.
				listItem = (ArrayList<HashMap<String, Object>>) result.get("listItem");
				ExpressAdapter adapter = new ExpressAdapter(this, listItem);
				listView.setAdapter(adapter);
				findViewById(R.id.ll_expressage_null).setVisibility(View.GONE);
				findViewById(R.id.ll_expressage_info).setVisibility(View.VISIBLE);
			}else{
				
				findViewById(R.id.ll_expressage_null).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_expressage_info).setVisibility(View.GONE);
				EventBus.getDefault().post(new Keyresult(result, this));
			}
			break;
		}
		loadingDialog.closeDialog();
		return false;
	}
}
