/*
 * Changes the logged-in user's password. Tapping the right header button checks the three fields
 * on the UI thread, fills params and starts a thread that calls MyControl.UpdataPassword. That
 * thread passes the response map to handler. handleMessage then shows a toast and finishes on
 * success, or shows the error and posts a Keyresult event on failure.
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

import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 修改密码
 * 
 */
public class ChangePasswordActivity extends Activity implements Callback {
	private EditText oldPassword, newPassword, aginPassword;
	private MyApplication app;
	private Handler handler;
	/**
	 * Reused across attempts, with each field's key overwritten on every valid submit.
	 */
	private HashMap<String, String> params;
	private String loginkey;
	private final int TRUE = 200;
	private final int FALSE = 404;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		params = new HashMap<String, String>();
		loginkey = app.getPreferences().getString("userkey", "");
		initview();
	}

	private void initview() {
		oldPassword = (EditText) findViewById(R.id.edit_old_password);
		newPassword = (EditText) findViewById(R.id.edit_new_password);
		aginPassword = (EditText) findViewById(R.id.edit_agin_password);
		findViewById(R.id.txt_header_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in this order: any field empty, then the new or repeated
						// password shorter than 6, then a mismatch. For example "abc" fails the
						// length check, while "abcdef" against "abcdeg" passes the length check
						// and fails the match.
						if (oldPassword.getText().toString().equals("")
								|| newPassword.getText().toString().equals("")
								|| aginPassword.getText().toString().equals("")) {
							Toast.makeText(ChangePasswordActivity.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							if (newPassword.getText().toString().length() < 6
									|| aginPassword.getText().toString()
											.length() < 6) {
								Toast.makeText(ChangePasswordActivity.this,
										"密码不能少于6位", Toast.LENGTH_SHORT).show();
							} else {
								if (newPassword
										.getText()
										.toString()
										.equals(aginPassword.getText()
												.toString())) {
									// The old password is only checked for being non-empty, never
									// for length.
									params.put("key", loginkey);
									params.put("old_password", oldPassword
											.getText().toString());
									params.put(
											"new_password",
											newPassword.getText().toString()
													);
									params.put(
											"confirm_password",
											aginPassword.getText().toString()
													);
									new Thread(runnable).start();
								} else {
									Toast.makeText(ChangePasswordActivity.this,
											"俩次输入的密码不一样", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					}
				});
		findViewById(R.id.txt_header_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ChangePasswordActivity.this.finish();
					}
				});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only TRUE has a case here, so any other code leaves the screen unchanged.
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			// The result is stored as a Boolean and unboxed for the test.
			Boolean result = (Boolean) map.get("result");
			if (result) {
				// ---------成功
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// 失败
				Toast.makeText(this, map.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(map, this));
			}
			break;
		}
		return false;
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread, and a null response is sent as FALSE.
			HashMap<String, Object> map = MyControl.UpdataPassword(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				// 成功
				msg.what = TRUE;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				// 失败
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

}
