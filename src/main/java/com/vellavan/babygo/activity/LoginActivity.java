/*
 * Signs the user in and then loads their baby. onClick checks that both fields are filled, puts
 * the credentials in map and runs Http_Value.Login on a new thread; handleMessage, on the main
 * thread, stores the key and username, refills map with the key and runs MyControl.MybabyList on
 * another thread. The baby reply stores the first baby's name, image and id, or empty strings,
 * then closes the screen. Both runnables read the shared map, which is only rewritten before each
 * one starts. Each message the handler gets closes the loading dialog.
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

import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener, Handler.Callback {
	public static MyApplication app;
	private EditText edit_name;
	private EditText edit_pwd;
	/**
	 * Parameters for whichever request runs next; filled before its thread starts.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	protected LoadingDialog loadingDialog;
	private Handler handler;
	/**
	 * Login replies use TRUE and FALSE, baby replies use TRUE_BABY and FALSE_BABY; only the TRUE
	 * codes carry a reply map.
	 */
	private final int TRUE = 200;// 登录接口返回数据
	private final int FALSE = 404;// 网络异常
	private final int TRUE_BABY = 202;//  获取宝宝接口返回数据
	private final int FALSE_BABY = 406;// 获取宝宝失败
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		initview();
	}

	/**
	 * Reads map when it runs, so the credentials must be in place before the thread starts.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = Http_Value.Login(map);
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
	 * Started only after a successful login, when map holds just the key.
	 */
	Runnable runnable_getbaby = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = MyControl.MybabyList(map);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_BABY;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE_BABY;
				handler.sendMessage(msg);
			}
		}
	};
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_subimt).setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.btn_subimt:
			String name = edit_name.getText().toString();
			String pwd = edit_pwd.getText().toString();
			// If either field is empty, a toast asks for both to be filled in and no request is
			// sent.
			if (!name.equals("") && !pwd.equals("")) {
				startAnim();
				map.clear();
				map.put("username", name);
				map.put("password", pwd);
				map.put("client", "android");
				new Thread(runnable).start();
			} else {
				Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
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

	@Override
	public boolean handleMessage(Message msg) {
		HashMap<String, Object> result;
		switch (msg.what) {
		case TRUE:
			result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
				// The key is stored as userkey; the baby request then reads it back from
				// preferences, with "" if it is absent.
				app.putInfo("userkey", result.get("key").toString());
				app.putInfo("username", result.get("username").toString());
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				map.clear();
				map.put("key", app.getPreferences().getString("userkey", ""));
				new Thread(runnable_getbaby).start();
			} else {
				// A failed login shows the server's error text and leaves the screen open.
				Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		case FALSE_BABY:// No baby list is taken as no baby, so the last account's baby is cleared.
		case TRUE_BABY:
			HashMap<String, Object> baby_result = (HashMap<String, Object>) msg.obj;
			// FALSE_BABY carries no map, so the null check sends it to the clearing branch, as
			// does a false result.
			if (baby_result != null && (Boolean) baby_result.get("result") && !((ArrayList<?>) baby_result.get("arraylist")).isEmpty()) {
				// Uses only the first entry of arraylist; an empty list counts as no baby.
				app.putInfo("babyname", ((HashMap<String, Object>) ((ArrayList<?>) baby_result.get("arraylist")).get(0)).get("baby_name"));
				app.putInfo("babyimage", ((HashMap<String, Object>) ((ArrayList<?>) baby_result.get("arraylist")).get(0)).get("baby_image_url"));
				app.putInfo("babyid", ((HashMap<String, Object>) ((ArrayList<?>) baby_result.get("arraylist")).get(0)).get("baby_id"));
			} else {
				app.putInfo("babyimage", "");
				app.putInfo("babyid", "");
				app.putInfo("babyname", "");
			}
			// Closes on every baby outcome, a failed baby request (FALSE_BABY) included.
			finish();
			break;
		// A login that gets no reply shows a network error toast and leaves the screen open for
		// another try.
		case FALSE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		}
		loadingDialog.closeDialog();
		return false;
	}
}
