/*
 * Shows the send-message layout without a title bar; its only action is that the header's left
 * button finishes the activity, and other clicks are ignored.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vellavan.babygo.R;

/**
 * 发送消息
 * 
 * 
 */
public class SendMsgActivity extends Activity implements
		android.view.View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sendmsg);
		initview();
	}

	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;

		default:
			break;
		}
	}
}
