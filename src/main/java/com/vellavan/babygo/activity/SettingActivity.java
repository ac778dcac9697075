/*
 * Settings screen: the header button closes it, and four rows start sharing, cache clearing, an
 * update check and a dial to customer service. Sharing opens a full-screen popup. Two of its
 * buttons each build a WeChat web-page message with the launcher icon as thumbnail and send it
 * through api, one to a chat and one to Moments; all three buttons dismiss the popup. onCreate
 * sets up app, ShareSDK and api before initview, because the click handlers use api.
 */
package com.vellavan.babygo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.DataCleanManager;
import com.vellavan.babygo.Tools.Tools;
import com.vellavan.babygo.Tools.Util;

/**
 * 
 * 设置页面 --- Activity
 */
public class SettingActivity extends UpdateActivity implements
		android.view.View.OnClickListener{
	private AlertDialog dlg_msg;
	/**
	 * Static and set in onCreate, so other code can read the application through this class once
	 * the screen has been created.
	 */
	public static MyApplication app;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		app = (MyApplication) getApplication();
		ShareSDK.initSDK(this);
		api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", false);
		initview();
	}
	
	private void initview() {
		dlg_msg = new AlertDialog.Builder(this).create();
		
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.txt1).setOnClickListener(this);
		findViewById(R.id.txt3).setOnClickListener(this);
		findViewById(R.id.txt4).setOnClickListener(this);
		findViewById(R.id.txt12).setOnClickListener(this);
		
		TextView version=(TextView) findViewById(R.id.txt_versionname);
		version.setText(Tools.getVersionName(SettingActivity.this));
		SettingActivity.app.getPreferences().getString("userkey", ""); 
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		// The popup is full-screen. The background drawable together with
		// outside-touch lets a tap outside or Back dismiss it.
		case R.id.txt1:// 分享给好友
			PopupWindow p = new PopupWindow(findViewById(R.id.txt1), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			View view = View.inflate(this, R.layout.item_popupwindows, null);
			Animation am_menu = AnimationUtils.loadAnimation(this,
					R.anim.fade_ins);
			view.startAnimation(am_menu);

			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_in_2));

			p.setWidth(LayoutParams.MATCH_PARENT);
			p.setHeight(LayoutParams.MATCH_PARENT);
			p.setBackgroundDrawable(new BitmapDrawable());
			p.setFocusable(true);
			p.setOutsideTouchable(true);
			p.setContentView(view);
			p.showAtLocation((View) findViewById(R.id.txt1), Gravity.BOTTOM, 0, 0);
			p.update();
			Button btn_wx = (Button) view.findViewById(R.id.btn_wx);
			Button btn_moments = (Button) view.findViewById(R.id.btn_wxfirend);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_wx.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Dismisses the popup first, then builds and sends the share.
					p.dismiss();
					//微信分享
					api.registerApp("YOUR_WECHAT_APP_ID");
					WXWebpageObject webpage = new WXWebpageObject();
				      webpage.webpageUrl = "";
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "";
					msg.description = "";
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					// The thumbnail is sent as bytes inside the message rather than as a resource
					// id.
					msg.thumbData = Util.bmpToByteArray(thumb, true);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// A time-stamped transaction, so each request gets its own id.
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					// WXSceneSession sends to a chat; the Moments button below uses
					// WXSceneTimeline instead.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
					
				}
			});
			btn_moments.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 分享朋友圈
					api.registerApp("YOUR_WECHAT_APP_ID");
				    WXWebpageObject webpage = new WXWebpageObject();
				    webpage.webpageUrl = "&isshare=0";
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "";
					msg.description = "";
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					msg.thumbData = Util.bmpToByteArray(thumb, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					api.sendReq(req);
					
					p.dismiss();
				}
			});
			btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					p.dismiss();
				}
			});
			break;
		case R.id.txt3:// 清除缓存
			DataCleanManager.cleanInternalCache(SettingActivity.this);
			// Both toasts are queued straight after the synchronous clean call.
			Toast.makeText(this, "正在清除！", Toast.LENGTH_SHORT).show();
			Toast.makeText(this, "已瘦身成功！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.txt4:// 检测更新
			// Delegates to upapp, inherited from UpdateActivity, tagged with this screen's name.
			upapp("settingactivity");
			break;
		case R.id.txt12: //拨打客服电话
			Uri uri = Uri.parse("tel:400-000-0000");
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent= new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		}
	}
	
	private String buildTransaction(final String type) {
		// Appends the millisecond clock to the type, so "webpage" becomes "webpage" followed by
		// the current millis. A null type gives the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
