/*
 * Lists the signed-in user's babies and opens AddBabyActivity to add one (footer button) or edit
 * one (list tap, passing "babyid"). The list is fetched on a worker thread through
 * MyControl.MybabyList with the stored user key, and handleMessage swaps the result into a new
 * adapter on the UI thread. Leaving for AddBabyActivity sets flag, so onResume fetches the list
 * again once on return. The initial load runs from onCreate, not onResume, because flag starts
 * false.
 */
package com.vellavan.babygo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.adapter.MybabyListAdapter;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyBabyActivity extends Activity implements View.OnClickListener,Handler.Callback{
    private Handler handler;
    /**
     * Request arguments read by the worker thread; it holds only "key" and is rebuilt before each
     * fetch.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private final int TRUE = 200;
    private final int FALSE = 404;
    private ListView babyList;
	public static MyApplication app;
	MybabyListAdapter adapter;
	protected LoadingDialog loadingDialog;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
	/**
	 * True only between opening AddBabyActivity and the next onResume, so returning from elsewhere
	 * does not reload.
	 */
	private boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mybaby);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		initview();
		startAnim();
		map.clear();
		map.put("key", app.getPreferences().getString("userkey", ""));
		new Thread(runnable).start();
	}
	
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
	    babyList = (ListView) findViewById(R.id.listView_baby);
	    // Starts with the empty listItem; the fetched data arrives later through a replacement
	    // adapter.
	    adapter = new MybabyListAdapter(MyBabyActivity.this, listItem,MyBabyActivity.this);
        @SuppressLint("InflateParams") View footer = View.inflate(this, R.layout.addbaby_footer, null);
        footer.findViewById(R.id.addbaby).setOnClickListener(this);
        babyList.addFooterView(footer, null, false);// 底部行不是一个宝宝，不作列表项点击
        babyList.setAdapter(adapter);
        babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	flag = true;
            	ArrayList<HashMap<String, Object>> listItem = adapter.listItem;
        		String babyid = listItem.get(arg2).get("baby_id").toString();
        		startActivity(new Intent(MyBabyActivity.this, AddBabyActivity.class).putExtra("babyid", babyid));
            }
        });
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.addbaby:
			flag = true;
			startActivity(new Intent(MyBabyActivity.this, AddBabyActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void startAnim() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
    }
	@Override
	protected void onResume() {
		super.onResume();
		if(flag){
			startAnim();
			map.clear();
			map.put("key", app.getPreferences().getString("userkey", ""));
			new Thread(runnable).start();
			flag = false;
		}
	}
	
	Runnable runnable= new Runnable() {
		@Override
		public void run() {
			// A null result from MyControl becomes FALSE; otherwise the reply map goes to
			// handleMessage under TRUE.
			HashMap<String, Object> result = MyControl.MybabyList(map);
			Message message = handler.obtainMessage();
			if (result != null) {
				message.what = TRUE;
				message.obj = result;
				handler.sendMessage(message);
			} else {
				message.what = FALSE;
				handler.sendMessage(message);

			}

		}
	};
	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
			    // The old list is cleared before listItem is pointed at the new "arraylist", and a
			    // new adapter is set rather than refilling the old one.
			    listItem.clear();
			    listItem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
                adapter = new MybabyListAdapter(MyBabyActivity.this, listItem,MyBabyActivity.this);
                babyList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result, this));
			}
            break;
        case FALSE:
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
        // Runs for every message, so the spinner started before each fetch is closed whatever the
        // outcome.
        loadingDialog.closeDialog();
        return false;
    }

	

}
