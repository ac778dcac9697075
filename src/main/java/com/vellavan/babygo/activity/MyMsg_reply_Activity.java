/*
 * Shows the message-reply layout without a title bar; only the header's left button is wired, and
 * it closes the screen.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vellavan.babygo.R;

/**
 * 我的留言回复
 */
public class MyMsg_reply_Activity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Must come before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mymsg_reply);				
		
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
