/*
 * Collects four registration fields and posts them, with a fixed client value, through
 * Http_Value.Register on a background thread. The outcome returns to the UI thread through the
 * activity's own Handler. The shared map field is refilled on each submit before the thread
 * starts, so the worker reads the values from the latest click. handleMessage turns a success into
 * stored login state in the application object and turns a failure into a toast. Whatever the
 * message, it then closes the loading dialog that onClick opened.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：用户名、密码、确认密码、邮箱。成功后像登录一样保存 key 和用户名并关闭；
 * 失败时服务器的 error 以 Toast 显示。
 */
public class RegisterActivity extends Activity implements View.OnClickListener, Handler.Callback {
	/**
	 * Static, so it holds the application object set by the most recently created instance; it is
	 * assigned in onCreate, before any submit can send a message.
	 */
	public static MyApplication app;
	private EditText edit_name, edit_pwd, edit_pwd1, edit_email;
	private Map<String, String> map = new HashMap<String, String>();
	protected LoadingDialog loadingDialog;
	private Handler handler;
	/**
	 * Message codes set by the worker and switched on in handleMessage; a null result from
	 * Register is reported as FALSE.
	 */
	private final int TRUE = 200;// 注册接口返回数据
	private final int FALSE = 404;// 网络异常

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		app = (MyApplication) getApplication();
		// The Handler is created on the thread running onCreate and uses this activity as its
		// callback, so the worker's message is handled on the UI thread.
		handler = new Handler(this);
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_subimt).setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_pwd1 = (EditText) findViewById(R.id.edit_pwd1);
		edit_email = (EditText) findViewById(R.id.edit_email);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread; a null return counts as a network failure, and any other
			// result is passed whole to handleMessage.
			HashMap<String, Object> result = Http_Value.Register(map);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE;
				msg.obj = result;
			} else {
				msg.what = FALSE;
			}
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.btn_subimt:
			String name = edit_name.getText().toString();
			String pwd = edit_pwd.getText().toString();
			String pwd1 = edit_pwd1.getText().toString();
			String email = edit_email.getText().toString();
			// Only emptiness is checked here; the two passwords are not compared locally but sent
			// as password and password_confirm.
			if (name.equals("") || pwd.equals("") || pwd1.equals("") || email.equals("")) {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is shown before the thread starts, so the reply always finds a dialog
				// to close.
				startAnim();
				// Cleared and refilled on every submit, because the worker thread reads this same
				// map.
				map.clear();
				map.put("username", name);
				map.put("password", pwd);
				map.put("password_confirm", pwd1);
				map.put("email", email);
				map.put("client", "android");
				new Thread(runnable).start();
			}
			break;
		}
	}

	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			// The result map must hold a Boolean under "result"; "key" and "username" are read
			// only on success, and "error" only on failure.
			if ((Boolean) result.get("result")) {
				app.putInfo("userkey", result.get("key").toString());
				app.putInfo("username", result.get("username").toString());
				// 新账号还没有宝宝
				app.putInfo("babyimage", "");
				app.putInfo("babyid", "");
				app.putInfo("babyname", "");
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		}
		loadingDialog.closeDialog();
		// Returning false lets the Handler also run its own handleMessage, which is empty for a
		// plain Handler.
		return false;
	}
}
