/*
 * Start-up screen: it drops the title bar, sets its layout and initialises the push manager. It
 * then starts the TaeSDK initialisation asynchronously and calls Tools.splitVersionname and the
 * inherited upapp with the "firstactivity" tag.
 */
package com.vellavan.babygo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.igexin.sdk.PushManager;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.InitResultCallback;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.Tools;

public class FirstActivity extends UpdateActivity implements View.OnClickListener {

	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first);
		
		PushManager.getInstance().initialize(this.getApplicationContext());
		// Both callbacks only log, so start-up continues whether the initialisation succeeds or
		// fails.
		TaeSDK.asyncInit(this, new InitResultCallback() {

			@Override
			public void onSuccess() {
				Loger.i("TAG", " 初始化成功");
			}

			@Override
			public void onFailure(int code, String message) {
				Loger.i("TAG", " 初始化异常"+message);
			}
		});
		Tools.splitVersionname(this);
		upapp("firstactivity");
	}

	@Override
	public void onClick(View v) {

	}

}
