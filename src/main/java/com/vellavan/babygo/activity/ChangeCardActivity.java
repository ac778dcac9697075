/*
 * Edits or deletes one ID card record, with idcard_id, names and id_number taken from the intent
 * and shown in two fields. Pressing change, or confirming in the delete dialog, refills the shared
 * map with the user key and record id and starts a thread that runs the matching OrderControl
 * call. That runnable sends the response to handler, so handleMessage runs on the main thread.
 * There it shows a toast and finishes on success, or empties the fields and posts a Keyresult
 * event on failure.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ChangeCardActivity extends Activity implements OnClickListener,
		Callback {
	private static MyApplication app;
	private EditText et_name, et_cardid;

	private Dialog dialog_del;

	private Handler handler;
	/**
	 * Message codes: TRUE carries a change response, TRUE_D a delete response, and FALSE means the
	 * control call returned null.
	 */
	private final int TRUE = 201;
	private final int TRUE_D = 202;
	private final int FALSE = 405;

	/**
	 * Request parameters, cleared and refilled by onClick before each worker thread starts, then
	 * read by that thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	private String userkey = "";
	private String idcard_id = "";
	private String names = "";
	private String id_number = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_card);
		app = (MyApplication) getApplication();

		Intent intent = getIntent();
		// Falls back to an empty string when no userkey is stored in the preferences.
		userkey = app.getPreferences().getString("userkey", "");
		handler = new Handler(this);

		idcard_id = intent.getStringExtra("idcard_id");
		names = intent.getStringExtra("names");
		id_number = intent.getStringExtra("id_number");

		initView();
	}

	public void initView() {
		et_name = (EditText) findViewById(R.id.et_cardname);
		et_cardid = (EditText) findViewById(R.id.et_cardid);
		et_name.setText(names);
		et_cardid.setText(id_number);

		findViewById(R.id.btn_headerleft_home).setOnClickListener(this);
		findViewById(R.id.txt_change).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		// The delete confirmation dialog is built once, and both of its buttons are routed to this
		// activity's onClick.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_del, null);
		dialog_del = new Dialog(this, R.style.ActionSheetDialogStyle);
		((TextView) v.findViewById(R.id.txt_del_title)).setText("您确定要删除该信息吗？");
		dialog_del.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog_del.setCancelable(true);
		dialog_del.setContentView(v);
		v.findViewById(R.id.text_del_left).setOnClickListener(this);
		v.findViewById(R.id.text_del_right).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			// On failure the form is emptied, and the response map is posted on the default
			// EventBus as a Keyresult together with this activity.
			if (map.get("result").equals("true")) {
				// ---------成功
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// 失败
				Toast.makeText(this, map.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				et_name.setText("");
				et_cardid.setText("");
				EventBus.getDefault().post(new Keyresult(map, this));
			}
			break;
		case TRUE_D:
			HashMap<String, Object> map_d = (HashMap<String, Object>) msg.obj;

			// The delete response stores result as a Boolean, which is unboxed here.
			Boolean result = (Boolean) map_d.get("result");
			if (result) {
				// ---------成功
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {// 失败
				Toast.makeText(this, map_d.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				et_name.setText("");
				et_cardid.setText("");
				EventBus.getDefault().post(new Keyresult(map_d, this));
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		}

		// Returning false also lets the Handler's own handleMessage run; the plain Handler used
		// here does nothing there.
		return false;
	}

	// 修改联系人名称
	Runnable runnable_change = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread. A null response becomes FALSE, and every result goes
			// through handler so the UI is only touched on the main thread where handler was
			// created.
			HashMap<String, Object> map_r = OrderControl.ChangeCardId(map);
			Message msg = handler.obtainMessage();
			if (map_r != null) {
				// 成功
				msg.what = TRUE;
				msg.obj = map_r;
				handler.sendMessage(msg);
			} else {
				// 失败
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};
	// 删除联系人
	Runnable runnable_del = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map_r = OrderControl.DeleteCardId(map);
			Message msg = handler.obtainMessage();
			if (map_r != null) {
				// 成功
				msg.what = TRUE_D;
				msg.obj = map_r;
				handler.sendMessage(msg);
			} else {
				// 失败
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft_home:
			finish();
			break;
		case R.id.txt_change:
			// Clearing matters because a delete sends only key and idcard_id. Without it,
			// idcard_name and idcard_number from an earlier change would still go along with a
			// later delete.
			map.clear();
			map.put("key", userkey);
			Log.i("idcard_id", idcard_id);
			map.put("idcard_id", idcard_id);
			map.put("idcard_name", et_name.getText().toString());
			map.put("idcard_number", et_cardid.getText().toString());
			new Thread(runnable_change).start();
			break;
		case R.id.btn_delete:
			dialog_del.show();
			break;
		// The left button confirms and starts the delete, while the right button only closes the
		// dialog.
		case R.id.text_del_left:
			dialog_del.dismiss();
			map.clear();
			map.put("key", userkey);
			map.put("idcard_id", idcard_id);
			new Thread(runnable_del).start();
			break;
		case R.id.text_del_right:
			dialog_del.dismiss();
			break;
		}
	}
}
