/*
 * Signs a user in through the Taobao SDK, then into the app's own server, then loads the user's
 * first baby. The SDK login callback fills the shared params map and starts runnable, whose reply
 * reaches handler. A successful reply stores the user key and name, refills params with that key
 * and starts runnable_getbaby. That reply stores or blanks the baby fields and closes the screen.
 * A loading dialog stays open from the SDK callback until the last reply is handled, and any
 * failed step ends the activity.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaobaoLogin extends Activity{

	/**
	 * Static, so one reference is shared by every instance of this activity; it is set at the end
	 * of onCreate and read only from the handler.
	 */
	public static MyApplication app;
	protected LoadingDialog loadingDialog;
	/**
	 * Request body shared by both runnables: the login callback fills it for runnable, and the
	 * handler replaces its contents with just the user key before runnable_getbaby reads it.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Message codes posted by the two runnables. A failed login (FALSE) closes the screen, and a
	 * failed baby list (FALSE_BABY) is taken as no baby.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private final int TRUE_BABY = 202;
	private final int FALSE_BABY = 406;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK login screen is opened from a new thread, and the callback below runs when the
		// user finishes or cancels.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		// 调用SDK接口，显示淘宝登录界面
		TaeSDK.showLogin(TaobaoLogin.this, new LoginCallback() {
			public void onSuccess(Session session) {
				Toast.makeText(TaobaoLogin.this,
						"欢迎" + session.getUser().nick, Toast.LENGTH_SHORT)
						.show();
				Loger.i("TAG", "getUserId():" + session.getUserId());
				// Cleared first so nothing from an earlier attempt stays in the request.
				params.clear();
				params.put("openid", session.getUserId());
				params.put("username",  session.getUser().nick);
				params.put("type", "taobao");
				params.put("client", "android");
				params.put("eamil", "");
				params.put("key", "");
				// The dialog is opened before the request starts, so loadingDialog is already set
				// when the handler calls closeDialog.
				startAnim();
				new Thread(runnable).start();

			}

			public void onFailure(int code, String message) {
				Loger.i("TAG", message);
				Toast.makeText(TaobaoLogin.this, message + "授权取消", Toast.LENGTH_SHORT)
						.show();
				finish();
			}

		});
			}
		}).start();
		// 处理登录和宝贝列表请求的结果
		handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case TRUE:
					// The cast holds because only runnable sends TRUE, and it always attaches the
					// non-null map from Login_unite.
					HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
					if ((Boolean) resultMap.get("result")) {
						app.putInfo("userkey", resultMap.get("key").toString());
						app.putInfo("username", resultMap.get("username").toString());
						Toast.makeText(TaobaoLogin.this, "登陆成功！",
								Toast.LENGTH_SHORT).show();
						// Only the key is sent for the baby list; it is read from the preferences
						// entry userkey, the name just passed to putInfo.
						params.clear();
						params.put("key", app.getPreferences()
								.getString("userkey", ""));
						new Thread(runnable_getbaby).start();
						
					} else {
						Toast.makeText(TaobaoLogin.this,
								resultMap.get("error").toString(),
								Toast.LENGTH_SHORT).show();
						finish();
					}

					break;
				// FALSE_BABY carries no map, so it fails the null check below and falls into the
				// blanking branch.
				case FALSE_BABY:
				case TRUE_BABY:
					HashMap<String, Object> resultMap_baby = (HashMap<String, Object>) msg.obj;
					// Only the first entry of arraylist is used: its baby_name, baby_image_url and
					// baby_id become babyname, babyimage and babyid.
					if (resultMap_baby != null && (Boolean) resultMap_baby.get("result") && !((ArrayList<?>) resultMap_baby.get("arraylist")).isEmpty()) {
						app.putInfo("babyname",
								((HashMap<String, String>) ((ArrayList<Object>) resultMap_baby
										.get("arraylist")).get(0))
										.get("baby_name"));
						app.putInfo("babyimage", ((HashMap<String, String>) ((ArrayList<Object>) resultMap_baby
								.get("arraylist")).get(0)).get("baby_image_url"));
						app.putInfo("babyid",
								((HashMap<String, String>) ((ArrayList<Object>) resultMap_baby
										.get("arraylist")).get(0)).get("baby_id"));

					} else {
						// With no baby list, or an empty one, the stored baby fields are blanked so
						// values from an earlier account do not remain.
						app.putInfo("babyimage","");
						app.putInfo("babyid", "");
						app.putInfo("babyname", "");

					}
					// Both baby outcomes close the screen, so the login counts as done whether or
					// not a baby was found.
					TaobaoLogin.this.finish();
					break;
				case FALSE:
					Toast.makeText(TaobaoLogin.this, "网络异常！", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					break;
				}
				// Runs after every case, including default, so the dialog is closed on each reply.
				loadingDialog.closeDialog();
				// Returning false lets Handler.handleMessage run as well; a Handler built with a
				// callback does nothing there by default.
				return false;
			}
		});
		app = (MyApplication) getApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result of the SDK's login screen on, so that its LoginCallback is invoked.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	private void startAnim() {
		// The dialog is created once and reused on later calls.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(TaobaoLogin.this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Runs off the main thread; a null result is reported as FALSE with no map attached.
			HashMap<String, Object> resultMap = Http_Value.Login_unite(params);
			Message msg = handler.obtainMessage();
			if (resultMap != null) {
				msg.what = TRUE;
				msg.obj = resultMap;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};
	Runnable runnable_getbaby = new Runnable() {

		@Override
		public void run() {
			// Same shape as runnable, except that params now holds only the key.
			HashMap<String, Object> resultMap = MyControl.MybabyList(params);
			Message msg = handler.obtainMessage();
			if (resultMap != null) {
				msg.what = TRUE_BABY;
				msg.obj = resultMap;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE_BABY;
				handler.sendMessage(msg);
			}
		}
	};
}
