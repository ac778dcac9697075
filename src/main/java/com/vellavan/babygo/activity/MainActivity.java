/*
 * Hosts three tab fragments (home, sale, myself) stacked in one container, and switches among them
 * by hiding and showing them in response to the bottom RadioGroup or a Carresult event. On create,
 * and on resume whenever the stored user key has changed, a background thread fetches the baby
 * list for that key and posts it to a Handler bound to the main thread. handleMessage then saves
 * the first baby's details to preferences and writes them into both fragments' header titles, or
 * clears them when there is no baby. A Keyresult event that reports a logged-out user wipes the
 * stored credentials and shows a re-login dialog. Side menu sections and touch mode follow the
 * selected tab, and pressing back twice within two seconds exits.
 */
package com.vellavan.babygo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Fragment.HomeFragment;
import com.vellavan.babygo.Fragment.MyselfFragment;
import com.vellavan.babygo.Fragment.SaleFragment;
import com.vellavan.babygo.Fragment.fm_left;
import com.vellavan.babygo.Manages.Carresult;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements
		HomeFragment.OnOpenSMLinstener, SaleFragment.OnOpenSMLinstener, Handler.Callback {

	// fragment管理
	private FragmentManager fragmentManageer;
	/**
	 * Shared and reassigned by beginTransaction and by the tab listener, so it only ever holds the
	 * most recently begun transaction; isShopping uses its own local transaction instead.
	 */
	private FragmentTransaction fragmentTransaction;

	/**
	 * Set to "1" when the home tab is chosen and to "2" for the sale tab, whether chosen by the
	 * tab listener or by isShopping; the myself tab leaves it unchanged.
	 */
	public static String show = "1";// 1首页 2省钱
	/**
	 * handleMessage sets this to "-3" when a baby is loaded and to "-2" when none is.
	 */
	public static String babytype = "-3";// -3 包括省钱 -2 +省钱 -1特价 0最新 其他
											// 分类id
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * The two msg.what codes the loader runnable sends to handleMessage: a non-null result goes
	 * with 200, a null result with 404.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;

	// fragment
	private SaleFragment salefragment;
	private HomeFragment homefragment;
	private MyselfFragment myselffragment;
	private Dialog dialog;
	private Handler handler;
	// 侧滑菜单
	public static SlidingMenu mSlidingMenu;
	/**
	 * The user key used for the last baby-list load; onResume compares it with the stored key to
	 * decide whether to reload.
	 */
	private String loginkey = "";
	// onDestroy 之后到达的结果不再处理
	private boolean destroyed;
	// 底部菜单视图和切换管理
	public static RadioGroup group;
	// 全局application
	public static MyApplication app;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (MyApplication) getApplication();
		// A Handler built with this activity as its callback is bound to the main thread's Looper,
		// so handleMessage runs on the UI thread even though the runnable posts from a worker
		// thread.
		handler = new Handler(this);
		MobclickAgent.setDebugMode(true);
		loginkey = app.getPreferences().getString("userkey", "");
		app.getPreferences().getString("babyid", "babyid");
		map.clear();
		map.put("key", loginkey);
		// The request map is filled before the thread starts, since the runnable reads it on the
		// worker thread.
		new Thread(runnable).start();
		homefragment = new HomeFragment();
		salefragment = new SaleFragment();
		myselffragment = new MyselfFragment();
		initview();// 初始化底部导航
		event();
		// 初始化fragment
		beginTransaction(myselffragment, 0);
		beginTransaction(salefragment, 0);
		beginTransaction(homefragment, 0);
		// Assigned last, but the tab listener and isShopping dereference it, so they depend on
		// onCreate having finished.
		mSlidingMenu = this.getSlidingMenu();
	}

	/**
	 * Subscribes the named methods for their event types; onDestroy removes the subscription.
	 */
	private void event() {
		EventBus.getDefault().register(this, "isResultful", Keyresult.class);
		EventBus.getDefault().register(this, "isShopping", Carresult.class);
	}

	// 密令可购买的逻辑
	private void isShopping(Carresult event) {
		@SuppressWarnings("deprecation")
		FragmentTransaction fragmentTransaction = fragmentManageer
				.beginTransaction();
		// Mirrors the tab listener's radio_1 branch so that the sale tab, its menu section and
		// full-screen touch mode are in place.
		show = "2";
		// Only the side menu section for the current tab is shown.
		mSlidingMenu.getMenu().findViewById(R.id.home).setVisibility(View.GONE);
		mSlidingMenu.getMenu().findViewById(R.id.sale).setVisibility(View.VISIBLE);
		MainActivity.group.check(R.id.radio_1);
		fragmentTransaction.hide(myselffragment);
		fragmentTransaction.hide(homefragment);
		fragmentTransaction.show(salefragment);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		fragmentTransaction.commitAllowingStateLoss();
	}

	// 识别是否登陆的逻辑回调
	@SuppressWarnings("deprecation")
	private void isResultful(Keyresult event) {
		Log.i("Keyresult", event.isLogin() + event.getAcitvity().toString());
		if (!event.isLogin()) {
			if (!event.isLogin()) {
				app.putInfo("babyid", "");
				app.putInfo("babyimage", "");
				app.putInfo("babyname", "");
				app.putInfo("userkey", "");
				app.putInfo("username", "");
				app.putInfo("userpwd", "");
				Log.i("Activity", event.getAcitvity().toString());
				startActivity(new Intent(event.getAcitvity(), MainActivity.class));
				// The dialog exists because initview builds it during onCreate, before this method
				// can be subscribed.
				if (!dialog.isShowing())
					dialog.show();
			}
		}
	}

	// 按钮的监听
	private void initview() {
		// Builds the re-login dialog once and reuses it. The left button closes it and opens
		// Login_otherActivity, and the right button only closes it.
		View dialogPayView = LayoutInflater.from(this).inflate(
				R.layout.dialog_pay, null);
		AQuery aq = new AQuery(this);
		aq.id(dialogPayView.findViewById(R.id.txt_pay_title)).text(
				"由于部分原因，您登陆的账号已失效，请重新登陆");
		aq.id(dialogPayView.findViewById(R.id.text_pay_left)).text("去登陆");
		aq.id(dialogPayView.findViewById(R.id.text_pay_right)).text("先等等");
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(dialogPayView);

		dialogPayView.findViewById(R.id.text_pay_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this,
								Login_otherActivity.class));
					}
				});
		dialogPayView.findViewById(R.id.text_pay_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});

		group = (RadioGroup) findViewById(R.id.main_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				group.check(checkedId);
				// fragmentManageer is null until the first beginTransaction call in onCreate,
				// which runs before any tab change can fire.
				fragmentTransaction = fragmentManageer.beginTransaction();
				View view = mSlidingMenu.getMenu();
				LinearLayout homeLayout = (LinearLayout) view
						.findViewById(R.id.home);
				LinearLayout sale = (LinearLayout) view.findViewById(R.id.sale);
				switch (checkedId) {
				case R.id.radio_0:
					show = "1";
					fragmentTransaction.hide(myselffragment);
					fragmentTransaction.hide(salefragment);
					fragmentTransaction.show(homefragment);
					homeLayout.setVisibility(View.VISIBLE);
					sale.setVisibility(View.GONE);
					mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				case R.id.radio_1:
					show = "2";
					sale.setVisibility(View.VISIBLE);
					homeLayout.setVisibility(View.GONE);
					fragmentTransaction.hide(myselffragment);
					fragmentTransaction.hide(homefragment);
					fragmentTransaction.show(salefragment);
					mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				case R.id.radio_2:
					fragmentTransaction.hide(salefragment);
					fragmentTransaction.hide(homefragment);
					fragmentTransaction.show(myselffragment);
					// The myself tab shows no side menu section and turns off swipe-to-open for
					// the menu.
					mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					break;
				default:
					break;
				}
				// commitAllowingStateLoss commits without throwing even if state has already been
				// saved, at the cost of the change being lost on restore.
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	// 初始化fragment: 0 添加, 1 替换
	private void beginTransaction(Fragment fragment, int addOrReplace) {
		// Only mode 0 is used here. Any value other than 0 or 1 commits an empty transaction.
		if (fragmentManageer == null)
			fragmentManageer = getSupportFragmentManager();
		fragmentTransaction = fragmentManageer.beginTransaction();
		if (addOrReplace == 0)
			fragmentTransaction.add(R.id.framelayout, fragment);
		else if (addOrReplace == 1)
			fragmentTransaction.replace(R.id.framelayout, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void openSM() {
		this.toggle();
	}

	@Override
	public void openSM1() {
		this.showSecondaryMenu();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// After onDestroy a late result is dropped rather than written into fragment views that
		// may no longer exist.
		if (destroyed) return false;
		HashMap<String, Object> result;
		switch (msg.what) {
		case TRUE:
			result = (HashMap<String, Object>) msg.obj;
			// This branch needs a Boolean under "result"; an empty "arraylist" counts as no baby.
			// Every stored value comes from element 0, so selectIndex is set to 0 to match.
			if ((Boolean) result.get("result") && !((ArrayList<?>) result.get("arraylist")).isEmpty()) {

				app.putInfo("babyname",
						((HashMap<String, Object>) ((ArrayList<Object>) result
								.get("arraylist")).get(0)).get("baby_name"));
				app.putInfo("babyimage",
						((HashMap<String, Object>) ((ArrayList<Object>) result
								.get("arraylist")).get(0))
								.get("baby_image_url"));
				app.putInfo("babyid",
						((HashMap<String, Object>) ((ArrayList<Object>) result
								.get("arraylist")).get(0)).get("baby_id"));
				app.putInfo("babyage",
						((HashMap<String, Object>) ((ArrayList<Object>) result
								.get("arraylist")).get(0)).get("baby_age"));
				app.putInfo("babysex",
						((HashMap<String, Object>) ((ArrayList<Object>) result
								.get("arraylist")).get(0)).get("baby_sex"));

				String babyname = ((HashMap<String, Object>) ((ArrayList<Object>) result
						.get("arraylist")).get(0)).get("baby_name").toString();
				String babyage = ((HashMap<String, Object>) ((ArrayList<Object>) result
						.get("arraylist")).get(0)).get("baby_age").toString();
				String babysex = ((HashMap<String, Object>) ((ArrayList<Object>) result
						.get("arraylist")).get(0)).get("baby_sex").toString();
				// fm_left.selectId and fm_left.selectIndex are set from the same first entry as
				// the preference values.
				fm_left.selectId = ((HashMap<String, Object>) ((ArrayList<Object>) result
						.get("arraylist")).get(0)).get("baby_id").toString();
				fm_left.selectIndex = 0;
				babytype = "-3";
				View fmview1 = homefragment.getView();
				View fmview2 = salefragment.getView();
				AQuery aq = new AQuery(this);
				aq.id(fmview1.findViewById(R.id.headertitle)).text(
						babyname + " " + babyage + " " + babysex);
				aq.id(fmview2.findViewById(R.id.headertitle)).text(
						babyname + " " + babyage + " " + babysex);
			} else {
				// Clears every baby field that the true branch writes, so stale values from an
				// earlier user do not remain.
				app.putInfo("babyname", "");
				app.putInfo("babyimage", "");
				app.putInfo("babyid", "");
				app.putInfo("babyage", "");
				app.putInfo("babysex", "");
				babytype = "-2";
				View fmview1 = homefragment.getView();
				View fmview2 = salefragment.getView();
				AQuery aq = new AQuery(this);
				aq.id(fmview1.findViewById(R.id.headertitle))
						.text("随便逛逛");
				aq.id(fmview2.findViewById(R.id.headertitle))
						.text("随便逛逛");
			}
			break;
		// A null result from the request leaves preferences, babytype and the headers unchanged.
		case FALSE:

			break;
		}
		return false;
	}

	// 后台加载宝贝列表，结果交给 handler
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread; it reads the shared map, so callers refill the map before
			// starting a thread.
			HashMap<String, Object> result = MyControl.MybabyList(map);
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

	@Override
	protected void onResume() {
		Loger.i("TAG", "MainActivity---onResume");
		MyApplication app = (MyApplication) getApplication();
		// On the first resume after onCreate the key matches loginkey, so no second load starts;
		// only a login or logout made elsewhere triggers a reload.
		String key = app.getPreferences().getString("userkey", "");
		if (!key.equals(loginkey)) {
			MobclickAgent.onResume(this);
			map.clear();
			map.put("key",
					app.getPreferences().getString("userkey", ""));
			new Thread(runnable).start();
		}
		// Updated in both cases so that the next resume compares against the current key.
		loginkey = key;
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Set before unregistering, so messages still queued on the handler are ignored by
		// handleMessage.
		destroyed = true;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		MainActivity.this.finish();
	}

	// 创建按返回键两次退出程序函数
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// With exitTime 10000, a press at 11500 gives 1500, which is not above 2000, so the
			// app exits. A press at 12500 gives 2500, so the toast shows again and the window
			// restarts at 12500.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// Ends the whole process after finishing this activity, not just this screen.
				System.exit(0);
			}
			// Every back key-down is consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
