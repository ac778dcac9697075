/*
 * Shows the personal page: it picks a logged-out or logged-in panel from the stored userkey, opens
 * feature screens on tap, and fills the logged-in panel from a profile request. Network calls run
 * on plain threads, runnable for the profile and runnable_login for login, each posting a Message
 * to the fragment's Handler. handleMessage applies each reply on the main thread by its what code.
 * A successful login stores the new key and username through app.putInfo, switches panels and
 * starts a profile fetch. The profile is also fetched on each onResume while a key is stored, and
 * onDestroy drops replies still queued.
 */
package com.vellavan.babygo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.activity.ILikeActivity;
import com.vellavan.babygo.activity.Login_otherActivity;
import com.vellavan.babygo.activity.MyAddressActivity;
import com.vellavan.babygo.activity.MyBabyActivity;
import com.vellavan.babygo.activity.MyCardIdActivity;
import com.vellavan.babygo.activity.MyCollectActivity;
import com.vellavan.babygo.activity.MyMsgActivity;
import com.vellavan.babygo.activity.MyOrderActivity;
import com.vellavan.babygo.activity.MyShoppingCar_Activity;
import com.vellavan.babygo.activity.PersonalCenterActivity;
import com.vellavan.babygo.activity.ReturnMoneyActivity;
import com.vellavan.babygo.activity.SettingActivity;
import com.vellavan.babygo.activity.TaobaoLogin;
import com.vellavan.babygo.activity.WebViewActivity;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

// 我的界面
public class MyselfFragment extends Fragment implements View.OnClickListener,
		Handler.Callback {
	private TextView txtyucun;
	private TextView txtbeibi;
	private TextView txtusername;
	private Handler handler;
	/**
	 * Static, so every instance shares it; it is set again on each onActivityCreated and read by
	 * click, resume and reply handling.
	 */
	public static MyApplication app;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Message what codes: TRUE and FALSE for the profile call, TRUE_login and FALSE_login for
	 * login; they must stay distinct because handleMessage switches on them.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private String userkey;
	/**
	 * Shared with runnable_login, which reads it on its own thread; onSuccess fills it before
	 * starting that thread.
	 */
	Map<String, String> params = new HashMap<String, String>();
	private final int TRUE_login = 202;
	private final int FALSE_login = 406;
	/** 等候框 */
	protected LoadingDialog loadingDialog;

	/**
	 * Android recreates fragments through this public no-argument constructor, so it must stay.
	 */
	public MyselfFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the returned view itself.
		return inflater.inflate(R.layout.fragment_myself, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		app = (MyApplication) getActivity().getApplication();
		// Built here on the main thread, so replies run there; it must exist before any worker
		// thread calls handler.obtainMessage.
		handler = new Handler(this);
		// 我的足迹
		getActivity().findViewById(R.id.txt1).setOnClickListener(this);
		// 我喜欢的
		getActivity().findViewById(R.id.txt2).setOnClickListener(this);
		// 我的消息
		getActivity().findViewById(R.id.txt6).setOnClickListener(this);
		// 免费领取
		getActivity().findViewById(R.id.txt8).setOnClickListener(this);
		// 设置
		getActivity().findViewById(R.id.txt11).setOnClickListener(this);
		// 我的地址
		getActivity().findViewById(R.id.txt_address).setOnClickListener(this);
		// 收藏夹
		getActivity().findViewById(R.id.txt_collect).setOnClickListener(this);
		// 购物车
		getActivity().findViewById(R.id.txt_shoppingcar)
				.setOnClickListener(this);
		// 我的订单
		getActivity().findViewById(R.id.txt_myorder).setOnClickListener(this);
		getActivity().findViewById(R.id.txt_card).setOnClickListener(this);
		// 联系退款
		getActivity().findViewById(R.id.txt_returnmoney)
				.setOnClickListener(this);
		// 其他登录
		getActivity().findViewById(R.id.btn_otherLogin)
				.setOnClickListener(this);
		// 淘宝登录
		getActivity().findViewById(R.id.btn_taobaoLogin).setOnClickListener(
				this);

		txtusername = (TextView) getActivity().findViewById(R.id.txtusername);
		txtyucun = (TextView) getActivity().findViewById(R.id.txtusername);
		txtbeibi = (TextView) getActivity().findViewById(R.id.txtusername);
		// 头像
		getActivity().findViewById(R.id.fragment_my_image_user)
				.setOnClickListener(this);

		// A missing userkey reads as the empty default, which every check in this class treats as
		// logged out.
		userkey = app.getPreferences().getString("userkey", "");

		RelativeLayout nologin = (RelativeLayout) getActivity().findViewById(
				R.id.nologin);
		RelativeLayout islogin = (RelativeLayout) getActivity().findViewById(
				R.id.islogin);
		if (userkey.equals("")) {
			nologin.setVisibility(View.VISIBLE);
			islogin.setVisibility(View.GONE);
		} else {
			nologin.setVisibility(View.GONE);
			islogin.setVisibility(View.VISIBLE);
			map.clear();
			map.put("key", userkey);
			// map is cleared and refilled before each start; each worker thread gets its own copy.
			new Thread(runnable(new HashMap<String, String>(map))).start();
		}

		getActivity().findViewById(R.id.txt31).setOnClickListener(this);
		getActivity().findViewById(R.id.txt_car).setOnClickListener(this);
		getActivity().findViewById(R.id.txt43).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The key is read again on every tap, so a login or logout since onActivityCreated is
		// honored; screens that need an account open Login_otherActivity while it is empty.
		String key = app.getPreferences().getString("userkey", "");
		switch (v.getId()) {
		// 我的足迹
		case R.id.txt1:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				startActivity(new Intent(getActivity(), MyBabyActivity.class));
			}
			break;
		// 我喜欢的
		case R.id.txt2:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				startActivity(new Intent(getActivity(), ILikeActivity.class));
			}

			break;
		// 我的地址
		case R.id.txt_address:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				// Opened with isReturn set to false.
				startActivity(new Intent(getActivity(), MyAddressActivity.class)
						.putExtra("isReturn", false));
			}
			break;
		// 淘宝登录
		case R.id.btn_taobaoLogin:
			// Opens the login screen with type "taobao", without checking the key.
			startActivity(new Intent(getActivity(), TaobaoLogin.class).putExtra("type", "taobao"));
			break;
		// 其它登录
		case R.id.btn_otherLogin:
			startActivity(new Intent(getActivity(), Login_otherActivity.class));
			break;
		// 头像
		case R.id.fragment_my_image_user:
			startActivity(new Intent(getActivity(), PersonalCenterActivity.class));
		break;
		// 收藏夹
		case R.id.txt_collect:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				startActivity(new Intent(getActivity(),
						MyCollectActivity.class));
			}

			break;
		case R.id.txt_card:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				startActivity(new Intent(getActivity(), MyCardIdActivity.class));
			}
			break;
		case R.id.txt_myorder:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				// 我的订单
				startActivity(new Intent(getActivity(), MyOrderActivity.class)
						.putExtra("state", ""));
			}
			break;
		// 联系退款
		case R.id.txt_returnmoney:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				// 联系退款
				startActivity(new Intent(getActivity(),
						ReturnMoneyActivity.class).putExtra("state", ""));
			}

			break;
		// This case and the two below open WebViewActivity with a title tag and a fixed page URL,
		// without checking the key.
		case R.id.txt31:
			// 待付款
			startActivity(new Intent(getActivity(), WebViewActivity.class)
					.putExtra("title", "taobao")
					.putExtra(
							"url",
							"http://h5.m.taobao.com/awp/mtb/mtb.htm?#!/awp/mtb/olist.htm?sta=4"));

			break;
		case R.id.txt_car:
			startActivity(new Intent(getActivity(), WebViewActivity.class)
					.putExtra("title", "taobao").putExtra("url",
							"http://h5.m.taobao.com/awp/base/bag.htm?#!/awp/base/bag.htm"));

			break;
		case R.id.txt43:
			// 物流
			startActivity(new Intent(getActivity(), WebViewActivity.class)
					.putExtra("title", "taobao")
					.putExtra(
							"url",
							"http://h5.m.taobao.com/awp/mtb/mtb.htm#!/awp/mtb/olist.htm?sta=5 "));

			break;
		// 我的消息
		case R.id.txt6:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				startActivity(new Intent(getActivity(), MyMsgActivity.class));
			}
			break;
		// 免费领取
		case R.id.txt8:
			startActivity(new Intent(getActivity(), WebViewActivity.class)
					.putExtra("title", "baobeigou").putExtra("url",
							"http://bbs.shop.example/plugin.php?id=it618_scoremall:wap"));
			break;
		// 设置
		case R.id.txt11:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		// 购物车
		case R.id.txt_shoppingcar:
			if (key.equals("")) {
				startActivity(new Intent(getActivity(), Login_otherActivity.class));
			} else {
				// Started for a result with request code 1.
				startActivityForResult(new Intent(getActivity(),
						MyShoppingCar_Activity.class), 1);
			}
			break;
		}

	}

	// 淘宝授权登陆
	public void showLogin(View view) {
		// TaeSDK.showLogin is called from a new thread. On success the callback fills params with
		// the session's user id and nick plus fixed type and client values, shows the loading
		// dialog, then starts runnable_login, which posts TRUE_login or FALSE_login.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaeSDK.showLogin(getActivity(), new LoginCallback() {

					@Override
					public void onSuccess(Session session) {
						Toast.makeText(getActivity(),
								"欢迎" + session.getUser().nick,
								Toast.LENGTH_SHORT).show();
						Loger.i("TAG", "getUserId():" + session.getUserId());
						// Cleared first so nothing from an earlier login stays in the request.
						params.clear();
						params.put("openid", session.getUserId());
						params.put("username", session.getUser().nick);
						params.put("type", "taobao");
						params.put("client", "android");
						params.put("eamil", "");
						params.put("key", "");
						// Shown before the thread starts, so the dialog exists when handleMessage
						// closes it on either login code.
						startAnim();
						new Thread(runnable_login).start();
					}

					@Override
					public void onFailure(int code, String message) {
						Loger.i("TAG", message);
						Toast.makeText(getActivity(), message + "授权取消",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so coming back from a login screen switches panels and
		// refetches the profile; on first display both onActivityCreated and this method start a
		// fetch.
		String key = app.getPreferences().getString("userkey", "");
		RelativeLayout nologin = (RelativeLayout) getActivity().findViewById(
				R.id.nologin);
		RelativeLayout islogin = (RelativeLayout) getActivity().findViewById(
				R.id.islogin);
		if (key.equals("")) {
			nologin.setVisibility(View.VISIBLE);
			islogin.setVisibility(View.GONE);
		} else {
			nologin.setVisibility(View.GONE);
			islogin.setVisibility(View.VISIBLE);
			map.clear();
			map.put("key", key);
			new Thread(runnable(new HashMap<String, String>(map))).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that comes after the fragment has left its activity is dropped.
		if (getActivity() == null) return false;
		switch (msg.what) {
		case TRUE:
			// The profile map is read for user_name, predepoit, credits and avator; a missing one
			// throws at toString, and the catch leaves the fields after it unchanged.
			HashMap<String, Object> rmap = (HashMap<String, Object>) msg.obj;
			if ((Boolean) rmap.get("result")) {
				try {
					app.putInfo("username", rmap.get("user_name").toString());
					txtusername.setText("━━ " + rmap.get("user_name").toString()
							+ " ━━");
					txtyucun = (TextView) getActivity().findViewById(
							R.id.txtyucun);
					txtyucun.setText(rmap.get("predepoit").toString());
					txtbeibi = (TextView) getActivity().findViewById(
							R.id.txtbeibi);
					txtbeibi.setText(rmap.get("credits").toString());
					// 加载头像
					AQuery aq = new AQuery(getActivity());

					// AQuery loads the avatar with memory and file cache off, target width 200,
					// and R.drawable.icon as the fallback image.
					aq.id(getActivity().findViewById(
							R.id.fragment_my_image_user)).image(
							rmap.get("avator").toString(), false, false, 200,
							R.drawable.icon);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(getActivity(), rmap.get("error").toString(), Toast.LENGTH_SHORT).show();
				// On a failed result the reply map and the activity are wrapped in a Keyresult and
				// posted on the default EventBus.
				EventBus.getDefault().post(new Keyresult(rmap, getActivity()));

			}

			break;
		case FALSE:
			Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		case TRUE_login:
			// Safe to call only because both login codes come from runnable_login, which showLogin
			// starts after startAnim.
			loadingDialog.closeDialog();
			HashMap<String, Object> rmap2 = (HashMap<String, Object>) msg.obj;
			if ((Boolean) rmap2.get("result")) {
				// 存入key
				app.putInfo("userkey", rmap2.get("key").toString());
				// 存入用户名
				app.putInfo("username", rmap2.get("username").toString());

				// The key is read back through getPreferences right after putInfo, then a profile
				// fetch starts as in onResume.
				String key = app.getPreferences().getString("userkey", "");
				RelativeLayout nologin = (RelativeLayout) getActivity()
						.findViewById(R.id.nologin);
				RelativeLayout islogin = (RelativeLayout) getActivity()
						.findViewById(R.id.islogin);
				nologin.setVisibility(View.GONE);
				islogin.setVisibility(View.VISIBLE);
				map.clear();
				map.put("key", key);
				new Thread(runnable(new HashMap<String, String>(map))).start();
			} else {
				Toast.makeText(getActivity(), rmap2.get("error").toString(), Toast.LENGTH_SHORT).show();
			}
			break;
		case FALSE_login:
			loadingDialog.closeDialog();
			Toast.makeText(getActivity(), "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returns false for every what code.
		return false;
	}

	/**
	 * Each call wraps its own map copy; the worker calls MyControl.PersonslCenter off the main
	 * thread, posting FALSE for a null reply and TRUE otherwise, so a non-null map with "result"
	 * false still arrives as TRUE.
	 */
	Runnable runnable(final Map<String, String> map) {
		return new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> rmap = MyControl.PersonslCenter(map);

				Message msg = handler.obtainMessage();
				if (rmap != null) {
					msg.what = TRUE;
					msg.obj = rmap;
					handler.sendMessage(msg);
				} else {
					msg.what = FALSE;
					handler.sendMessage(msg);
				}
			}
		};
	}

	/**
	 * One instance is reused for every login; it reads the params field at run time, so it sends
	 * whatever showLogin last put there.
	 */
	Runnable runnable_login = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> rmap = Http_Value.Login_unite(params);
			Message msg = handler.obtainMessage();
			if (rmap != null) {
				msg.what = TRUE_login;
				msg.obj = rmap;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE_login;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onDestroy() {
		Loger.i("TAG", "MyFar_onDestroy");
		// Drops the replies still queued for this handler. A thread still running sends its reply
		// later, and handleMessage drops it once the fragment has left its activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 启动等候框 */
	private void startAnim() {
		// Created once, on first use, and reused for later logins.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

}
