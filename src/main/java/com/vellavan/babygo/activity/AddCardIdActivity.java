/*
 * Collects a name and an ID number and sends them through OrderControl.AddCardId on a worker
 * thread. The reply comes back to the UI thread through handleMessage. onClick fills map just
 * before runnable_add starts and reads it. A null reply becomes FALSE and shows a network toast.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 添加一条身份证信息（姓名、证件号）。成功后关闭，MyCardIdActivity 在 onResume 里重新加载列表。
 */
public class AddCardIdActivity extends Activity implements OnClickListener, Callback {
	/**
	 * static, but every instance assigns the same single Application object.
	 */
	private static MyApplication app;
	private EditText et_name, et_cardid;

	private Handler handler;
	private final int TRUE = 201;
	private final int FALSE = 405;

	private HashMap<String, String> map = new HashMap<String, String>();

	private String userkey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_id);
		app = (MyApplication) getApplication();
		userkey = app.getPreferences().getString("userkey", "");
		handler = new Handler(this);

		et_name = (EditText) findViewById(R.id.et_cardname);
		et_cardid = (EditText) findViewById(R.id.et_cardid);
		findViewById(R.id.btn_headerleft_home).setOnClickListener(this);
		findViewById(R.id.addcardidR).setOnClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			// AddCardId 的 result 是字符串 "true"/"false"
			if (map.get("result").equals("true")) {
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, map.get("error").toString(), Toast.LENGTH_SHORT).show();
				// Posts the failed result with this activity on EventBus, as the other screens do
				// for a server-side error.
				EventBus.getDefault().post(new Keyresult(map, this));
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	// 添加身份证信息
	Runnable runnable_add = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map_r = OrderControl.AddCardId(map);
			Message msg = handler.obtainMessage();
			if (map_r != null) {
				msg.what = TRUE;
				msg.obj = map_r;
			} else {
				msg.what = FALSE;
			}
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft_home:
			finish();
			break;
		case R.id.addcardidR:
			String name = et_name.getText().toString();
			String number = et_cardid.getText().toString();
			// Only empty fields are rejected here. The format of the number is not checked.
			if (name.equals("") || number.equals("")) {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
				break;
			}
			map.clear();
			map.put("key", userkey);
			map.put("idcard_name", name);
			map.put("idcard_number", number);
			new Thread(runnable_add).start();
			break;
		}
	}
}
