/*
 * Shows a web page whose header title and address come from the launching intent's "title" and
 * "url" extras; the header back button closes the screen.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vellavan.babygo.R;

/**
 * 网页界面：头部显示 extra "title"，WebView 打开 extra "url"。
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.txt_header_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled so that scripted pages work inside the view.
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开，不跳到浏览器
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// Only the header button is registered, so any click here means back.
		finish();
	}
}
