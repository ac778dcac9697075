/*
 * A base activity that puts a left sliding menu behind every screen built on it. onCreate stores
 * the application in a static field, creates an empty alert dialog and then calls initSlideMenu.
 * initSlideMenu sets the SlidingMenu mode, shadow, offset and fade, and places an fm_left fragment
 * in the behind view. onStop clears notStopped, and onPause and onStop log through Loger.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.vellavan.babygo.Fragment.fm_left;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Service.DownloadService;
import com.vellavan.babygo.Tools.Loger;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends SlidingFragmentActivity {
	/**
	 * Static, so every instance and subclass shares one reference, which is reassigned on each
	 * onCreate.
	 */
	public static MyApplication app;
	String TAG = "BaseActivity";
	protected Fragment mFrag;
	private Activity mActivity;
	private DownloadService.DownloadBinder binder;
	private AlertDialog dlg_msg;
	private String downloadUrl;
	private ProgressBar mProgressBar;
	private Map<String, String> map = new HashMap<String, String>();
	
	private final int TRUE_version = 200;
	private final int FALSE_version = 202;
	private boolean isBinded;
	/**
	 * Starts true and becomes false in onStop; nothing in this class sets it back to true.
	 */
	private boolean notStopped = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		/**** 自定义的 dialog ******/
		dlg_msg = new AlertDialog.Builder(this).create();

		initSlideMenu();
	}

	/** 滑动菜单初始化 */
	private void initSlideMenu() {
		// configure the SlidingMenu
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(SlidingMenu.LEFT); // 设置是左滑还是右滑，还是左右都可以滑

		// The behind layout has to be set first, because the fragment transaction below puts its
		// fragment into the left_menu_frame container from this layout.
		setBehindContentView(R.layout.left_menu_frame); // 设置左侧滑动菜单

		menu.setSlidingEnabled(true); // 设置是否可以滑动
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); // 设置全屏触摸滑动
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_menu_frame, new fm_left()).commit();

		menu.setBehindOffsetRes(R.dimen.slidingmenu_cocoa);

		// A scale of 0 keeps the menu still while the content slides over it, and the fade of 0.25
		// only partly dims the menu.
		menu.setBehindScrollScale(0.0f); // 设置菜单滑动的视差比例
		menu.setFadeDegree(0.25f); // 设置页面边缘淡入淡出的颜色 系数

	}

	@Override
	protected void onPause() {
		super.onPause();
		Loger.i(TAG, " notification  onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		notStopped = false;
		Loger.i(TAG, " notification  onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
