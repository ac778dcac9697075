/*
 * Shows the member profile and sends edits back to the server. onCreate puts the stored userkey
 * into map and starts runnable, and handleMessage writes its reply into the views under TRUE.
 * onActivityResult rebuilds map with the key plus the birthday or area fields and starts
 * runnable_commit, whose reply is handled under TRUE_COMMIT. Both runnables share map and the
 * loading dialog, which handleMessage closes in every branch. Logging out only clears stored
 * preferences and finishes, without sending a request.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心：显示资料（act=member_index），生日和所在地从 UpdatabirthdayActivity（结果码 4）
 * 和 UpdataAddressActivity（结果码 6）选好后马上显示并提交（act=member_index&op=edit），
 * 修改密码进 ChangePasswordActivity，退出登录清掉保存的账号和宝宝信息。
 */
public class PersonalCenterActivity extends Activity implements View.OnClickListener, Handler.Callback {
	private MyApplication app;
	private Handler handler;
	private Map<String, String> map = new HashMap<String, String>();
	protected LoadingDialog loadingDialog;
	private final int TRUE = 200;// 个人资料
	private final int TRUE_COMMIT = 202;// 提交修改
	private final int FALSE = 404;
	/**
	 * These are compared with resultCode, not requestCode. A child that finishes with RESULT_OK
	 * (-1) matches neither and is ignored.
	 */
	private final int BIRTHDAY = 4;
	private final int ADDRESS = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_center);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.txt_birthday).setOnClickListener(this);
		findViewById(R.id.txt_myaddress).setOnClickListener(this);
		findViewById(R.id.txt_updata_password).setOnClickListener(this);
		findViewById(R.id.btn_exit).setOnClickListener(this);
		startAnim();
		map.clear();
		map.put("key", app.getPreferences().getString("userkey", ""));
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.txt_birthday:
			// The request code is also BIRTHDAY, but onActivityResult reads only resultCode.
			startActivityForResult(new Intent(this, UpdatabirthdayActivity.class), BIRTHDAY);
			break;
		case R.id.txt_myaddress:
			startActivityForResult(new Intent(this, UpdataAddressActivity.class), ADDRESS);
			break;
		case R.id.txt_updata_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.btn_exit:
			// 退出登录：清掉账号和宝宝的配置
			app.putInfo("userkey", "");
			app.putInfo("username", "");
			app.putInfo("userpwd", "");
			app.putInfo("babyid", "");
			app.putInfo("babyname", "");
			app.putInfo("babyimage", "");
			app.putInfo("babyage", "");
			app.putInfo("babysex", "");
			Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child finished with no result intent, such as one closed with back, sends nothing.
		if (data == null) {
			return;
		}
		// Cleared before the branches, so an early return below leaves map holding only the key
		// until the next request refills it.
		map.clear();
		map.put("key", app.getPreferences().getString("userkey", ""));
		if (resultCode == BIRTHDAY) {
			String birthday = data.getStringExtra("data");
			// 没有点确定时返回空，不提交
			if (birthday == null || birthday.equals("")) {
				return;
			}
			((TextView) findViewById(R.id.txt_birthday)).setText(birthday);
			map.put("birthday", birthday);
		} else if (resultCode == ADDRESS) {
			((TextView) findViewById(R.id.txt_myaddress)).setText(data.getStringExtra("area_info"));
			map.put("areaid", data.getStringExtra("area_id"));
			map.put("cityid", data.getStringExtra("city_id"));
			map.put("areainfo", data.getStringExtra("area_info"));
		} else {
			return;
		}
		// Reached only for a non-empty birthday or for an address result.
		startAnim();
		new Thread(runnable_commit).start();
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
			HashMap<String, Object> rmap = MyControl.PersonslCenter(map);
			Message msg = handler.obtainMessage();
			if (rmap != null) {
				msg.what = TRUE;
				msg.obj = rmap;
			} else {
				msg.what = FALSE;
			}
			handler.sendMessage(msg);
		}
	};

	Runnable runnable_commit = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> rmap = MyControl.CommitPersonslInfo(map);
			Message msg = handler.obtainMessage();
			if (rmap != null) {
				msg.what = TRUE_COMMIT;
				msg.obj = rmap;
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
			HashMap<String, Object> rmap = (HashMap<String, Object>) msg.obj;
			// Each profile field is read with toString, so a successful reply must contain every
			// key used here.
			if ((Boolean) rmap.get("result")) {
				AQuery aq = new AQuery(this);
				// AQuery loads the avatar with memory and file caching off, a target width of 200,
				// and icon as the fallback.
				aq.id(R.id.headimg).image(rmap.get("avator").toString(), false, false, 200, R.drawable.icon);
				aq.id(R.id.txt_username).text(rmap.get("user_name").toString());
				aq.id(R.id.txt_dengji).text(rmap.get("point").toString());
				aq.id(R.id.txtyucun1).text(rmap.get("predepoit").toString());
				aq.id(R.id.txtbeibi1).text(rmap.get("credits").toString());
				aq.id(R.id.txt_email).text(rmap.get("email").toString());
				aq.id(R.id.txt_birthday).text(rmap.get("birthday").toString());
				aq.id(R.id.txt_myaddress).text(rmap.get("areainfo").toString());
			} else {
				Toast.makeText(this, rmap.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(rmap, this));
			}
			break;
		case TRUE_COMMIT:
			HashMap<String, Object> cmap = (HashMap<String, Object>) msg.obj;
			if ((Boolean) cmap.get("result")) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, cmap.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(cmap, this));
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		}
		// Closes for all three codes. Both runnables were started after startAnim.
		loadingDialog.closeDialog();
		return false;
	}
}
