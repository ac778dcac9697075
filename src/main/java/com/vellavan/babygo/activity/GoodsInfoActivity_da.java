/*
 * Shows one shared goods item. It reads "goodsid" from the launching intent, fetches the item
 * details and the cart count on a background thread, and renders them when the handler hands the
 * result to handleMessage on the main thread. The user can toggle a like through a second
 * background request that is handled the same way. The user can also open the cart or comments,
 * and share the item through ShareSDK platforms using the title, intro and image saved from the
 * loaded details. A row of cover thumbnails picks which related-item list fills a two-column grid,
 * and scrolling fades the header background in.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.androidquery.AQuery;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.MyScrollView;
import com.vellavan.babygo.view.ScaleImageView;
import com.vellavan.babygo.view.ScrollViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, handler callback and scroll listener, so button taps, worker
 * results and scroll changes all land on this one object.
 */
public class GoodsInfoActivity_da extends Activity implements OnClickListener,
		Callback, ScrollViewListener {
	/**
	 * Static reference assigned in onCreate; its preferences hold "userkey", and an empty value
	 * there is treated as not logged in everywhere below.
	 */
	public static MyApplication app;
	/**
	 * Created with the activity as context; it loads the main cover image, showing the app icon
	 * until the download arrives.
	 */
	private ImageFetcher mImageFetcher;
	private RelativeLayout horizontalscrollview;
	private int screenWidth;
	private ScaleImageView img;
	/**
	 * Request arguments shared with the background runnables; the main thread clears and refills
	 * it just before each thread starts, and the runnable reads it while running.
	 */
	private Map<String, String> param = new HashMap<String, String>();
	/**
	 * Created in onCreate with this activity as its callback, so messages sent from the worker
	 * threads are handled in handleMessage on the main thread.
	 */
	private Handler handler;
	/**
	 * Message codes: TRUE and FALSE carry the outcome of the details load, TRUE_LIKE and
	 * FALSE_LIKE the outcome of the like request.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private final int TRUE_SALE = 202;
	private final int FALSE_SALE = 406;
	private final int TRUE_LIKE = 204;
	private final int FALSE_LIKE = 408;
	private final int TRUE_C = 206;
	/**
	 * Promotion link taken from the loaded details; it is forwarded as the "urk" extra when a
	 * left-hand grid item is opened after a cover tap.
	 */
	private String url = "";
    private IWXAPI api;
	/**
	 * Created lazily by startAnim and closed at the end of every handleMessage call, so each
	 * request's loading dialog goes away when its result arrives.
	 */
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goodsinfo_da);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		View v = GoodsInfoActivity_da.this.findViewById(R.id.goods_header);
		// The header starts fully transparent; onScrollChanged raises its alpha as the page
		// scrolls down.
		v.getBackground().setAlpha(0);
		MyScrollView  scrollView = (MyScrollView) findViewById(R.id.scroll);
		scrollView.setScrollViewListener(GoodsInfoActivity_da.this);
		// Initialises ShareSDK before any share button can ask it for a platform object.
		ShareSDK.initSDK(this);
		handler = new Handler(this);
		app = (MyApplication) getApplication();
		mImageFetcher = new ImageFetcher(this, 0);
		mImageFetcher.setLoadingImage(R.drawable.icon);
		// Width in pixels, used in handleMessage to size the square grid images to half the
		// screen.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		initview();
	}

	/**
	 * Reuses one dialog across loads, so repeated like taps show the same dialog instead of
	 * creating new ones.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	/**
	 * Wires every button, hides the content until data arrives, then starts the details request
	 * with a loading dialog showing.
	 */
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_down).setOnClickListener(this);
		img = (ScaleImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		findViewById(R.id.btn_like).setOnClickListener(this);
		findViewById(R.id.btn_pl).setOnClickListener(this);
		findViewById(R.id.btn_pl1).setOnClickListener(this);
		findViewById(R.id.btn_sharexin).setOnClickListener(this);
		findViewById(R.id.btn_sharewei).setOnClickListener(this);
		findViewById(R.id.btn_sharefriends).setOnClickListener(this);
		findViewById(R.id.btn_sharekong).setOnClickListener(this);
		findViewById(R.id.btn_shareqq).setOnClickListener(this);
		// Stays hidden until handleMessage has filled the views and made the scroll view visible
		// again.
		findViewById(R.id.scroll).setVisibility(View.GONE);
		findViewById(R.id.text_shoppingcar).setOnClickListener(this);
		// 获取上一个界面传过来的参数
		String shareid = getIntent().getStringExtra("goodsid");
		// 加载数据前的动画
		startAnim();
		// Clearing drops any "key" and "sid" left by an earlier request; when nobody is logged in
		// an empty "key" is sent.
		param.clear();
		param.put("sid", shareid);
		param.put("key", app.getPreferences().getString("userkey", ""));
		// 启动线程
		new Thread(runnable).start();
	}

	@Override
	public void onClick(View v) {
		// Read on every click, so a login finished in another screen counts once the user comes
		// back here.
		final String key = app.getPreferences().getString("userkey", "");
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.text_shoppingcar:
			// No stored key sends the user to login instead of the cart; the like and first
			// comment buttons follow the same rule.
			if (key.equals("")) {
				startActivity(new Intent(GoodsInfoActivity_da.this,
						Login_otherActivity.class));
			} else {
				// 启动购物车
				startActivity(new Intent(GoodsInfoActivity_da.this,
						MyShoppingCar_Activity.class));
			}
			break;
		case R.id.btn_like:
			if (key.equals("")) {
				startActivity(new Intent(GoodsInfoActivity_da.this,
						Login_otherActivity.class));
			} else {
				// Reuses the shared param map for the like request; the TRUE_LIKE branch of
				// handleMessage updates the count and the button background.
				startAnim();
				param.clear();
				param.put("key", key);
				param.put("sid", getIntent().getStringExtra("goodsid"));
				new Thread(runnable_like).start();
			}
			break;
		case R.id.btn_down:
			// 分享按钮下的文字
			TextView btn_sharetxt = (TextView) findViewById(R.id.btn_sharetxt);
			// Each tap flips the caption under the share button between shown and hidden.
			if (btn_sharetxt.getVisibility() == View.GONE) {
				btn_sharetxt.setVisibility(View.VISIBLE);
			} else {
				btn_sharetxt.setVisibility(View.GONE);
			}
			break;
			// 微信分享
		case R.id.btn_sharewei:
			// Opens the one-key share dialog pinned to a single platform, not silent and without a
			// captured view.
			showShare(false, Wechat.NAME, false);
			break;
			// 微信朋友圈分享
		case R.id.btn_sharefriends:
			showShare(false, WechatMoments.NAME, false);
			break;
			// qq分享
		case R.id.btn_shareqq:
			ShareSDK.initSDK(GoodsInfoActivity_da.this);
			// The QQ share builds its parameters with the QZone.ShareParams class and fills them
			// with the title, intro and image saved in handleMessage; before the details load
			// these are empty strings.
			QZone.ShareParams ShareQQ = new QZone.ShareParams();
			ShareQQ.setTitle(title);// 标题
			ShareQQ.setTitleUrl("http://www.wandoujia.com/apps/com.vellavan.babygo");// 标题链接地址
			ShareQQ.setText(intro);// 描述
			ShareQQ.setImageUrl(image_url);// 图片地址
			ShareQQ.setSite("潮妈说精选");// 分享出处
			ShareQQ.setSiteUrl("http://www.goodsite.example");// 分享出处链接地址
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			qq.share(ShareQQ);
			break;
			// QZone分享
		case R.id.btn_sharekong:
			// Initialises the SDK again before the QZone share, then fills the same fields as the
			// QQ case.
			ShareSDK.initSDK(GoodsInfoActivity_da.this);
			QZone.ShareParams ShareQZone = new QZone.ShareParams();
			ShareQZone.setTitle(title);// 标题
			ShareQZone.setTitleUrl("http://www.wandoujia.com/apps/com.vellavan.babygo"); // 标题链接地址
			ShareQZone.setText(intro);// 描述
			ShareQZone.setImageUrl(image_url);// 图片地址
			ShareQZone.setSite("潮妈说精选"); // 分享出处
			ShareQZone.setSiteUrl("http://www.goodsite.example");// 分享出处链接地址
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			qzone.share(ShareQZone);
			break;
			// 微博
		case R.id.btn_sharexin:
			// The Weibo share sends only the text and the image, with no title or site link.
			QZone.ShareParams ShareSina = new QZone.ShareParams();
			ShareSina.setText(intro);// 描述
			ShareSina.setImageUrl(image_url);// 图片地址
			Platform sinaWeibo = ShareSDK.getPlatform(GoodsInfoActivity_da.this,SinaWeibo.NAME);
			sinaWeibo.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			sinaWeibo.share(ShareSina);
			break;
			// 评论按钮
		case R.id.btn_pl:
			if (key.equals("")) {
				startActivity(new Intent(GoodsInfoActivity_da.this,
						Login_otherActivity.class));
			} else {
				// 启动评论界面
				startActivity(new Intent(GoodsInfoActivity_da.this,
						MyPLActivity.class).putExtra("sid",
						getIntent().getStringExtra("goodsid")));
			}
			break;
			// 评论链接图标
		case R.id.btn_pl1:
				// 启动评论界面
				startActivity(new Intent(GoodsInfoActivity_da.this,
						MyPLActivity.class).putExtra("sid",
						getIntent().getStringExtra("goodsid")));
			
			
			break;
		}
	}

	// 分享
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		// Builds a OnekeyShare from the saved title, intro and image plus fixed links and labels,
		// then shows it in dialog mode.
		final OnekeyShare oks = new OnekeyShare();
		// 通知栏标题
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		// title标题
		oks.setTitle(title);
		// 点击信息后跳转的网址
		oks.setTitleUrl("http://www.goodsite.example");
		// text描述
		oks.setText(intro);
		// imageUrl网络图片 imagePath本地路径
		oks.setImageUrl(image_url);
		// 微信 和易信的分享网址
		oks.setUrl("http://www.wandoujia.com/apps/com.vellavan.babygo");
		// 分享评论
		oks.setComment("Comment");
		// 分享出处
		oks.setSite("潮妈说精选");
		// 分享出处的网址
		oks.setSiteUrl("http://www.goodsite.example");
		// venueName 分享地名------------ Foursquare和Google+用这个设置分享
		oks.setVenueName("潮妈说精选");
		// venueDescription 这里是对地点的描述------------ Foursquare和Google+用这个设置分享
		oks.setVenueDescription("This is a beautiful place!");
		// 是否直接分享
		oks.setSilent(silent);
		// 分享界面主题
		String theme = "classic";
		// Compares a fixed theme string with SKYBLUE's lower-cased name; SKYBLUE is used only when
		// they match, otherwise CLASSIC.
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}
		// 指定分享平台
		if (platform != null) {
			// Only a non-null name pins the dialog to that platform; both callers in onClick pass
			// a name.
			oks.setPlatform(platform);
		}
		// DIALOG弹出框后选择分享
		oks.setDialogMode();
		// 授权时不使用SSO
		oks.disableSSOWhenAuthorize();
		// 通用Logo
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		// 通用Logo灰色显示
		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		// 通用Logo点击文字
		String label = getResources().getString(R.string.app_name);
		// 通用Logo点击回调数据
		OnClickListener listener = new OnClickListener() {
			// Tapping the custom logo only shows a toast that includes the SDK version name.
			public void onClick(View v) {
				String text = "Customer Logo -- ShareSDK "+ ShareSDK.getSDKVersionName();
				Toast.makeText(GoodsInfoActivity_da.this, text, Toast.LENGTH_SHORT).show();
			}
		};
		// The same launcher bitmap is passed as both the enabled and the disabled logo.
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		oks.setInstallUrl("http://www.wandoujia.com/apps/com.vellavan.babygo");
		oks.setExecuteUrl("kakaoTalkTest://starActivity");
		oks.show(this);
	}

	// 生成带时间戳的事务标识
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
		// followed by the millisecond digits; a null type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// Called on the main thread for each worker message; each branch reads its own message
		// code, and the loading dialog is closed after any of them.
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			String key = app.getPreferences().getString("userkey", "");
			// A false "result" flag from the details call skips all rendering and shows the
			// server's "error" text instead.
			if ((boolean) result.get("result")) {
				// 获取购物车商品总数
				if ((boolean) result.get("resultcount")) {
					TextView tvdaogou = (TextView) findViewById(R.id.text_shoppingcar);
					if (key.equals("")) {
						tvdaogou.setText("(0)");
					} else {
						tvdaogou.setText("(" + result.get("datas").toString()+ ")");
					}
				}
				// Gives the scaling view the cover's size before the image loads; parseInt throws
				// if the server sends anything other than integer text.
				img.setImageWidth(Integer.parseInt(result.get("cover_width").toString()));
				img.setImageHeight(Integer.parseInt(result.get("cover_height").toString()));
				url = result.get("promotion_url").toString();
				mImageFetcher.loadImage(result.get("image_path").toString(), img);
				AQuery aq = new AQuery(this);
				Loger.i("TAG", "reference_channel"+ result.get("reference_channel"));
				// "others" gets the Taobao badge, "taobao" keeps the layout's default background,
				// and any other channel gets the Chaoma badge.
				if (result.get("reference_channel").toString().equals("others")) {
					aq.id(findViewById(R.id.txtgoodsfrom)).background(R.drawable.taobao_bg);
				} else {
					if (!result.get("reference_channel").toString().equals("taobao")) {
						aq.id(findViewById(R.id.txtgoodsfrom)).background(R.drawable.chaoma_bg);
					}
				}
				aq.id(findViewById(R.id.txtgoodsname)).text(result.get("title").toString());
				aq.id(findViewById(R.id.btn_like)).text("  " + result.get("total_likes").toString());
				aq.id(findViewById(R.id.txt_liyou)).text(result.get("intro").toString());
				aq.id(findViewById(R.id.txt_mingzi)).text(result.get("user_nickname").toString());
				aq.id(findViewById(R.id.headimg)).image(result.get("user_avatar").toString(), true, true, 200,R.drawable.icon);
				// Saved for the share buttons, which read these fields when tapped.
				title = result.get("title").toString();
				intro = result.get("intro").toString();
				image_url = result.get("image_path").toString();
				// 根据是否已喜欢设置按钮背景
				final TextView txt = (TextView) findViewById(R.id.btn_like);
				// A "liked" value of "0" uses like_btn_pre, the same background the like handler
				// sets after a like is removed.
				if (result.get("liked").toString().equals("0")) {
					txt.setBackgroundResource(R.drawable.like_btn_pre);
				} else {
					txt.setBackgroundResource(R.drawable.like_btn_nor);
				}
				horizontalscrollview = (RelativeLayout) findViewById(R.id.horizontal);
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> coverlist = (ArrayList<HashMap<String, Object>>) result.get("coverlist");
				Loger.i("TAG", "coverlist:" + coverlist.size());
				// Holds the previous cover's id, so each new thumbnail can be placed to its right.
				int id = 0;
				for (int i = 0; i < coverlist.size(); i++) {
					final RelativeLayout ll = (RelativeLayout) LayoutInflater
							.from(this).inflate(
									R.layout.info_horizontallist_item, null);
					final ImageView img = (ImageView) ll.findViewById(R.id.img);
					img.setTag(coverlist.get(i).get("id").toString());
					// The view id is set to the cover id so the RIGHT_OF and BELOW rules can point
					// to it. For covers 11, 12 and 13, view 12 sits right of 11 and view 13 right
					// of 12, while the first view has no rule and stays at the left.
					ll.setId(Integer.parseInt(coverlist.get(i).get("id").toString()));
					Loger.i("TAG", "ll.getid:" + ll.getId());
					if (i > 0) {
						LayoutParams lpreceivelayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lpreceivelayout.addRule(RelativeLayout.RIGHT_OF, id);
						ll.setLayoutParams(lpreceivelayout);
					}
					id = Integer.parseInt(coverlist.get(i).get("id").toString());
					aq.id(img).image(coverlist.get(i).get("cover").toString(), true,true, 200, R.drawable.icon);
					// Tapping a cover moves the selection marker under it and rebuilds the grid
					// from that cover's item list.
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							LinearLayout selectbg = (LinearLayout) horizontalscrollview.findViewById(R.id.selectimg);
							LayoutParams lpreceivelayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							int id = Integer.parseInt(arg0.getTag().toString());
							// Aligns the marker's left edge with the tapped cover and puts it just
							// below that cover.
							lpreceivelayout.addRule(RelativeLayout.ALIGN_LEFT,id);
							lpreceivelayout.addRule(RelativeLayout.BELOW, id);
							selectbg.setLayoutParams(lpreceivelayout);
							LinearLayout gridview = (LinearLayout) findViewById(R.id.gridview);
							gridview.removeAllViews();
							// Looks the list up by the tag string, so the item lists in result
							// must be keyed by the string form of the cover id.
							ArrayList<HashMap<String, Object>> itemlist = (ArrayList<HashMap<String, Object>>) result.get(img.getTag());
							for (int j = 0; j < itemlist.size(); j++) {
								// Each even index inflates one row that holds two items. For 5
								// items, rows start at j = 0, 2 and 4, and the last row fills only
								// its left half.
								if (j % 2 == 0) {
									LinearLayout item = (LinearLayout) LayoutInflater.from(GoodsInfoActivity_da.this).inflate(R.layout.info_gridview_item,null);
									ImageView img1 = (ImageView) item.findViewById(R.id.img1);
									// Half the screen minus 20 pixels; for a 720-pixel-wide screen
									// each image is 340 by 340.
									img1.getLayoutParams().height = screenWidth / 2 - 20;
									img1.getLayoutParams().width = screenWidth / 2 - 20;
									aq.id(img1).image(itemlist.get(j).get("image_path").toString(), true, true, 200,R.drawable.icon);
									aq.id(item.findViewById(R.id.price)).text(itemlist.get(j).get("price").toString());
									TextView from = (TextView) item.findViewById(R.id.from);
									// Picks the left icon by the channel text; any other text
									// leaves the label without an icon.
									if (itemlist.get(j).get("reference_channel").toString().equals("来自淘宝")) {
										Drawable drawable = getResources().getDrawable(R.drawable.my_2);
										drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
										from.setCompoundDrawables(drawable, null, null, null);
									} else if (itemlist.get(j).get("reference_channel").toString().equals("来自潮妈说")) {
										Drawable drawable = getResources().getDrawable(R.drawable.my_3);
										drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
										from.setCompoundDrawables(drawable, null, null, null);
									}
									aq.id(item.findViewById(R.id.from)).text(itemlist.get(j).get("reference_channel").toString());
									final String shareidimg1 = itemlist.get(j).get("share_id").toString();
									img1.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											startActivity(new Intent(GoodsInfoActivity_da.this,	GoodsInfoActivity.class)
															.putExtra("goodsid", shareidimg1)
															.putExtra("urk", url));
										}
									});
									// The right half of a row is filled and made visible only when
									// a next item exists.
									if (j + 1 < itemlist.size()) {
										LinearLayout ll2 = (LinearLayout) item.findViewById(R.id.ll2);
										ImageView img2 = (ImageView) item.findViewById(R.id.img2);
										img2.getLayoutParams().height = screenWidth / 2 - 20;
										img2.getLayoutParams().width = screenWidth / 2 - 20;
										aq.id(img2).image(itemlist.get(j + 1).get("image_path").toString(), true, true, 200,R.drawable.icon);
										aq.id(item.findViewById(R.id.price2)).text(itemlist.get(j + 1).get("price").toString());
										aq.id(item.findViewById(R.id.from2)).text(itemlist.get(j + 1).get("reference_channel").toString());
										ll2.setVisibility(View.VISIBLE);
										final String shareidimg2 = itemlist.get(j + 1).get("share_id").toString();
										img2.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(new Intent(GoodsInfoActivity_da.this,	
														GoodsInfoActivity.class).putExtra("goodsid", shareidimg2));
											}
										});
									}
									gridview.addView(item);
								}
							}
						}
					});
					LinearLayout gridview = (LinearLayout) findViewById(R.id.gridview);
					gridview.removeAllViews();
					// Fills the grid with the first cover's items so a list is on screen before
					// any tap; clearing first keeps rows from stacking on repeated passes.
					ArrayList<HashMap<String, Object>> itemlist = (ArrayList<HashMap<String, Object>>) result.get(coverlist.get(0).get("id"));
					for (int j = 0; j < itemlist.size(); j++) {
						if (j % 2 == 0) {
							LinearLayout item = (LinearLayout) LayoutInflater
									.from(this).inflate(R.layout.info_gridview_item,null);
							ImageView img1 = (ImageView) item.findViewById(R.id.img1);
							img1.getLayoutParams().height = screenWidth / 2 - 20;
							img1.getLayoutParams().width = screenWidth / 2 - 20;
							aq.id(img1).image(itemlist.get(j).get("image_path").toString(), true, true, 200,R.drawable.icon);
							aq.id(item.findViewById(R.id.price)).text(itemlist.get(j).get("price").toString());
							aq.id(item.findViewById(R.id.from)).text(itemlist.get(j)
													.get("reference_channel").toString());
							final String shareid = itemlist.get(j).get("share_id").toString();
							img1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(GoodsInfoActivity_da.this,GoodsInfoActivity.class).putExtra("goodsid", shareid));
								}
							});
							if (j + 1 < itemlist.size()) {
								LinearLayout ll2 = (LinearLayout) item.findViewById(R.id.ll2);
								ImageView img2 = (ImageView) item.findViewById(R.id.img2);
								img2.getLayoutParams().height = screenWidth / 2 - 20;
								img2.getLayoutParams().width = screenWidth / 2 - 20;
								aq.id(img2).image(itemlist.get(j + 1).get("image_path").toString(), true,true, 200, R.drawable.icon);
								aq.id(item.findViewById(R.id.price2)).text(itemlist.get(j + 1).get("price").toString());
								aq.id(item.findViewById(R.id.from2)).text(itemlist.get(j + 1).get("reference_channel").toString());
								ll2.setVisibility(View.VISIBLE);
								final String shareidimg2 = itemlist.get(j + 1).get("share_id").toString();
								img2.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										startActivity(new Intent(GoodsInfoActivity_da.this,	
												GoodsInfoActivity.class).putExtra("goodsid", shareidimg2));
									}
								});
							}
							gridview.addView(item);
						}
					}
					// The selection marker is inflated once, with the first cover, and placed
					// below that cover.
					if (i == 0) {
						LinearLayout selectbg = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.info_horizontallist_selectbg,null);
						LayoutParams lpreceivelayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						lpreceivelayout.addRule(RelativeLayout.BELOW, Integer
								.parseInt(coverlist.get(i).get("id").toString()));
						selectbg.setLayoutParams(lpreceivelayout);
						horizontalscrollview.addView(selectbg);
					}
					// Added after the marker on the first pass; the RIGHT_OF rules set above place
					// the rest in a row.
					horizontalscrollview.addView(ll);
				}
				// Everything is filled in, so the content hidden in initview is shown.
				findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, result.get("error").toString(),Toast.LENGTH_SHORT).show();
			}
			break;
		case TRUE_LIKE:
			HashMap<String, Object> resultlike = (HashMap<String, Object>) msg.obj;
			if ((boolean) resultlike.get("result")) {
				// A type of "-1" means the like was removed. The count is parsed from the button
				// text with its spaces stripped, so "  12" becomes 12 and is shown as "  11"; any
				// other type adds one.
				if (resultlike.get("type").toString().equals("-1")) {
					final TextView txt = (TextView) findViewById(R.id.btn_like);
					String num = txt.getText().toString().replace(" ", "");
					txt.setText("  " + (Integer.parseInt(num) - 1));
					txt.setBackgroundResource(R.drawable.like_btn_pre);
				} else {
					Toast.makeText(this, "添加喜欢成功", Toast.LENGTH_SHORT).show();
					final TextView txt = (TextView) findViewById(R.id.btn_like);
					String num = txt.getText().toString().replace(" ", "");
					txt.setText("  " + (Integer.parseInt(num) + 1));
					txt.setBackgroundResource(R.drawable.like_btn_nor);
				}
			} else {
				// On a failed like the error is shown and the whole result is posted on the
				// default EventBus, wrapped in a Keyresult together with this activity.
				Toast.makeText(this, resultlike.get("error").toString(),Toast.LENGTH_SHORT).show();
				// 通过EventBus发送结果
				EventBus eventBus = EventBus.getDefault();
				eventBus.post(new Keyresult(resultlike, this));
			}
			break;
		case FALSE_LIKE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		case FALSE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		}
		// 加载数据完毕后动画取消
		loadingDialog.closeDialog();
		// Returning false lets the handler run its own handling of the message as well.
		return false;
	}
	/**
	 * Runnable 接口 获取商品详情
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Makes the details and cart-count calls one after the other with the same param map,
			// then folds the count into the details map so a single message carries both.
			HashMap<String, Object> result = Http_Value.GetGoodsInfo(param);
			// 获取购物车商品总数
			HashMap<String, Object> resultcount = Http_Value
					.GetMyShoppingCarCount(param);
			// Takes a pooled message from the handler, so the reply is delivered to handleMessage
			// on the main thread.
			Message msg = handler.obtainMessage();
			if (result != null) {
				result.put("resultcount", resultcount.get("result"));
				result.put("datas", resultcount.get("datas"));
				msg.what = TRUE;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				// A null details result reports FALSE, which shows the network error toast.
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * Listener given to the QQ, QZone and Weibo shares; its callbacks are empty, so share results
	 * cause no visible reaction.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}

	};
	int selectid = 0;
	private String title = "";
	private String intro = "";
	private String image_url = "";

	/**
	 * Runnable 接口 添加喜欢
	 */
	Runnable runnable_like = new Runnable() {
		@Override
		public void run() {
			// Sends the like request with the key and sid put into param by the like click
			// handler.
			HashMap<String, Object> result = MyControl.AddLike(param);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_LIKE;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				// A null result reports FALSE_LIKE, which shows the network error toast.
				msg.what = FALSE_LIKE;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,int oldx, int oldy) {

		// Header alpha follows the vertical scroll offset: 0 up to 150, 0x43 (67) between 150 and
		// 350, 0x7f (127) between 350 and 500, and 0xff (255) past 500.
		if(y <= 150){   //设置标题背景的透明度
            View v = GoodsInfoActivity_da.this.findViewById(R.id.goods_header);
			v.getBackground().setAlpha(0);
        }
        if(y > 150 && y <350){   
        	View v = GoodsInfoActivity_da.this.findViewById(R.id.goods_header);
			v.getBackground().setAlpha(0x43);
        }
        if(y > 350 && y <500){   
        	View v = GoodsInfoActivity_da.this.findViewById(R.id.goods_header);
			v.getBackground().setAlpha(0x7f);
        }
        if(y > 500 && y <700){   
        	View v = GoodsInfoActivity_da.this.findViewById(R.id.goods_header);
			v.getBackground().setAlpha(0xff);
        }
        if(y > 700){   
        	View v = GoodsInfoActivity_da.this.findViewById(R.id.goods_header);
			v.getBackground().setAlpha(0xff);
        }
      
        
	}
	
}
