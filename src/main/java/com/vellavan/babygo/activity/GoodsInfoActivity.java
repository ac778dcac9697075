/*
 * Shows the detail page for one shared goods item and lets the user like it, comment on it, share
 * it or open it for purchase. onCreate sets up the views and SDKs, then initview starts a worker
 * thread that fetches the item detail and the cart count and posts the merged map to the Handler.
 * Every network call runs the same way: a Runnable on a new thread reads the shared param map and
 * sends a message code, and handleMessage switches on that code on the main thread and fills the
 * views. handleMessage also stores title, intro, image_url, goods_id and the parsed item id, which
 * the share and shop buttons read later, so those buttons only have real data after a successful
 * load.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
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
import cn.sharesdk.tencent.qzone.QZone.ShareParams;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.androidquery.AQuery;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.ImageFetcher;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.MyScrollView;
import com.vellavan.babygo.view.ScaleImageView;
import com.vellavan.babygo.view.ScrollViewListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 画廊产品详情页面
 *
 */
public class GoodsInfoActivity extends Activity implements OnClickListener,
		Handler.Callback, ScrollViewListener {
	/**
	 * Created in onCreate on the main thread, so messages sent from worker threads are handled
	 * there by handleMessage.
	 */
	private Handler handler;
	/**
	 * Message codes that the worker Runnables put in Message.what; handleMessage switches on them.
	 */
	private final int TRUE = 200;
	private final int TRUE_P = 220;
	private final int FALSE = 404;
	private final int TRUE_SALE = 202;
	private final int FALSE_SALE = 406;
	private final int TRUE_LIKE = 204;
	private final int FALSE_LIKE = 408;
	protected LoadingDialog loadingDialog;
	/**
	 * Set in onCreate and used for the stored userkey preference; an empty string means the user
	 * is not logged in.
	 */
	public static MyApplication app;
	/**
	 * Request parameters shared by all worker Runnables; each caller clears and refills it before
	 * starting a thread, so a later request replaces the values of an earlier one.
	 */
	private Map<String, String> param = new HashMap<String, String>();
	private ScaleImageView img;
	private ImageFetcher mImageFetcher;
	private IWXAPI api;
	private int aplin = 0;
	private MotionEvent mev;
	/**
	 * Promotion link from the last successful load; the shop item id is parsed out of it.
	 */
	private String url = "";
	/**
	 * Set from reference_channel in handleMessage.
	 */
	private String type = "";
	/**
	 * Set when the comments page is opened, so onResume knows to refresh the comment count once on
	 * return.
	 */
	private boolean ispinglunback = false;
	/**
	 * Share content, empty until handleMessage fills it from a successful detail load.
	 */
	private String title = "";
	private String intro = "";
	private String image_url = "";
	/**
	 * Server goods id as a string, stored by handleMessage; txt_shop parses it as an int.
	 */
	private String goods_id = "";
	/**
	 * Digits taken from the promotion link's id parameter, or whatever text followed id= when that
	 * text is not a clean number.
	 */
	private String taokegoods_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_goodsinfo);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		View v = findViewById(R.id.goods_header);
		// The header starts fully transparent; onScrollChanged raises its alpha as the page
		// scrolls down.
		v.getBackground().setAlpha(0);
		MyScrollView scrollView = (MyScrollView) findViewById(R.id.scroll);
		scrollView.setScrollViewListener(this);
		// The Alibaba SDK initialises asynchronously; only a failure is reported, as a toast, and
		// the item page opened from txt_shop depends on this SDK.
		AlibabaSDK.asyncInit(this, new InitResultCallback() {

			@Override
			public void onFailure(int code, String message) {
				Toast.makeText(GoodsInfoActivity.this, "初始化异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {

			}
		});

		// Passing this as the Callback routes every message to handleMessage below.
		this.handler = new Handler(this);
		app = (MyApplication) this.getApplication();
		mImageFetcher = new ImageFetcher(this, 0);
		mImageFetcher.setLoadingImage(R.drawable.icon);
		// Must run after handler and app are set, because it starts the fetch thread, which posts
		// to handler and reads app preferences.
		initview();
	}

	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_down).setOnClickListener(this);
		img = (ScaleImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		// Hidden until a successful detail load makes it visible, so half-filled content is never
		// shown.
		findViewById(R.id.scroll).setVisibility(View.GONE);
		findViewById(R.id.btn_like).setOnClickListener(this);
		// Local variable that shadows the goods_id field; this is the share id from the intent,
		// not the server goods id.
		String goods_id = this.getIntent().getStringExtra("goodsid");
		findViewById(R.id.btn_pl).setOnClickListener(this);
		findViewById(R.id.txt_pinglun).setOnClickListener(this);
		findViewById(R.id.txt_shop).setOnClickListener(this);
		findViewById(R.id.text_shoppingcar).setOnClickListener(this);

		findViewById(R.id.btn_sharexin).setOnClickListener(this);
		findViewById(R.id.btn_sharewei).setOnClickListener(this);
		findViewById(R.id.btn_sharekong).setOnClickListener(this);
		findViewById(R.id.btn_shareqq).setOnClickListener(this);
		findViewById(R.id.btn_sharefriends).setOnClickListener(this);
		// The dialog is shown before the thread starts; handleMessage closes it whatever the
		// result.
		startAnim();
		param.clear();
		param.put("sid", goods_id);
		param.put("key", app.getPreferences().getString("userkey", ""));
		new Thread(runnable).start();

		findViewById(R.id.scroll).getMatrix();

	}

	/**
	 * Lazily creates a single LoadingDialog and reuses it on each call.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	/**
	 * Makes two blocking calls in sequence with the same param map. The cart count's result flag
	 * and data are copied into the detail map under resultcount and datas, overwriting any entries
	 * of the same name, so handleMessage gets one map. If either call returns null, only FALSE is
	 * sent.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Loger.i("TAG", "runnable");
			HashMap<String, Object> result = Http_Value
					.GetGoodsInfo_D(param);
			HashMap<String, Object> resultcount = Http_Value
					.GetMyShoppingCarCount(param);
			Message msg = handler.obtainMessage();
			if (result != null && resultcount != null) {
				result.put("resultcount", resultcount.get("result"));
				result.put("datas", resultcount.get("datas"));
				msg.what = TRUE;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE;
				handler.sendMessage(msg);
			}

		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Read again on every click, so a login made in another screen is seen without restarting
		// this page.
		final String key = app.getPreferences().getString("userkey", "");
		switch (v.getId()) {
		case R.id.btn_headerleft:
			this.finish();
			break;
		case R.id.text_shoppingcar:
			// The cart, like and comment buttons need a logged-in user; without one they open the
			// login screen instead.
			if (key.equals("")) {
				startActivity(new Intent(this, Login_otherActivity.class));
			} else {
				startActivity(new Intent(this, MyShoppingCar_Activity.class));
			}

			break;
		case R.id.btn_like:
			if (key.equals("")) {
				startActivity(new Intent(this, Login_otherActivity.class));
			} else {
				// Like request: param is rebuilt with the current key and the intent's share id,
				// then runnable_like reports back with TRUE_LIKE or FALSE_LIKE.
				startAnim();
				param.clear();
				param.put("key", key);
				param.put("sid", this.getIntent()
						.getStringExtra("goodsid"));
				new Thread(runnable_like).start();
			}

			break;
		case R.id.btn_down:
			// Toggles the share label between GONE and VISIBLE on each tap.
			TextView btn_sharetxt = (TextView) findViewById(R.id.btn_sharetxt);
			if (btn_sharetxt.getVisibility() == View.GONE) {
				btn_sharetxt.setVisibility(View.VISIBLE);
			} else {
				btn_sharetxt.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_sharewei:
			// WeChat friend and moments shares go through the one-key share dialog, fixed to a
			// single platform.
			showShare(false, Wechat.NAME, false);
			break;
		case R.id.btn_sharefriends:
			showShare(false, WechatMoments.NAME, false);
			break;
		case R.id.btn_shareqq:
			// QQ is shared directly, with no dialog, using a QZone parameter object; the outcome
			// only reaches paListener, which logs it.
			ShareSDK.initSDK(this);
			ShareParams ShareQQ = new QZone.ShareParams();
			ShareQQ.setTitle(title);
			ShareQQ.setTitleUrl("http://www.wandoujia.com/apps/com.vellavan.babygo"); // 标题的超链接
			ShareQQ.setText(intro);
			ShareQQ.setImageUrl(image_url);
			ShareQQ.setSite("潮妈说精选");
			ShareQQ.setSiteUrl("http://www.shop.example");
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			qq.share(ShareQQ);
			break;
		case R.id.btn_sharekong:
			ShareSDK.initSDK(this);
			ShareParams ShareQZone = new QZone.ShareParams();
			ShareQZone.setTitle(title);
			ShareQZone.setTitleUrl("http://www.wandoujia.com/apps/com.vellavan.babygo"); // 标题的超链接
			ShareQZone.setText(intro);
			ShareQZone.setImageUrl(image_url);
			ShareQZone.setSite("潮妈说精选");
			ShareQZone.setSiteUrl("http://www.shop.example");
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			qzone.share(ShareQZone);
			break;
		case R.id.btn_sharexin:
			// The Weibo share sends only the text and image, with no title or links.
			ShareParams ShareSina = new QZone.ShareParams();
			ShareSina.setText(intro);
			ShareSina.setImageUrl(image_url);
			Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			sinaWeibo.setPlatformActionListener(paListener); // 设置分享事件回调
			// 执行图文分享
			sinaWeibo.share(ShareSina);
			break;
		case R.id.btn_pl:
			// Logged-in users only; txt_pinglun below opens the same page without a login check.
			// Both set ispinglunback so the count refreshes on return.
			if (key.equals("")) {
				startActivity(new Intent(this, Login_otherActivity.class));
			} else {
				startActivity(new Intent(this, MyPLActivity.class).putExtra(
						"sid", this.getIntent().getStringExtra("goodsid")));
				ispinglunback = true;
			}
			break;
		case R.id.txt_pinglun:
			startActivity(new Intent(this, MyPLActivity.class).putExtra("sid",
					this.getIntent().getStringExtra("goodsid")));
			ispinglunback = true;
			break;
		case R.id.txt_shop:
			// goods_id comes from the server response, not the intent. A positive id opens the
			// in-app goods detail. Zero or negative opens the Taobao item parsed from the
			// promotion link; a link without a numeric id parameter opens nothing.
			if (Integer.parseInt(this.goods_id) > 0) {
				startActivity(new Intent(this, GoodsDetailActivity.class)
						.putExtra("goods_id", goods_id));
			} else if (getTaokegoods_id().matches("\\d+")) {
				showTaokeItemDetailByItemId(getWindow().getDecorView());
			}
			break;
		default:
			break;
		}

	}


	// 分享事件回调监听器
	PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Loger.i("TAG", "onError");
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			Loger.i("TAG", "onComplete");
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			Loger.i("TAG", "onCancel");
		}
	};

	/**
	 * Builds a one-key share dialog from the title, intro and image_url of the last load, with the
	 * app name and icon for the notification and the custom logo tile. The callers all pass
	 * silent=false and captureView=false, and captureView is not read.
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		oks.setTitleUrl("http://www.shop.example");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(intro);
		oks.setImageUrl(image_url);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.wandoujia.com/apps/com.vellavan.babygo");

		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("Comment");

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("潮妈说精选");

		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.shop.example");

		// venueName是分享社区名称，仅在Foursquare使用
		oks.setVenueName("潮妈说精选");

		// venueDescription是分享社区描述，仅在Foursquare使用
		oks.setVenueDescription("This is a beautiful place!");

		oks.setSilent(silent);

		// Fixed theme string; it is compared with the lowercased SKYBLUE name to choose between
		// the two themes.
		String theme = "classic";
		if (OnekeyShareTheme.SKYBLUE.toString().toLowerCase().equals(theme)) {
			oks.setTheme(OnekeyShareTheme.SKYBLUE);
		} else {
			oks.setTheme(OnekeyShareTheme.CLASSIC);
		}

		// A non-null name limits the share to that one platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();

		// 在九宫格中设置自定义的图标
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		String label = getResources().getString(R.string.app_name);
		// Tapping the custom logo tile only shows a toast with the SDK version.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				String text = "Customer Logo -- ShareSDK "
						+ ShareSDK.getSDKVersionName();
				Toast.makeText(GoodsInfoActivity.this, text, Toast.LENGTH_SHORT)
						.show();
			}
		};
		oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

		oks.setInstallUrl("http://www.wandoujia.com/apps/com.vellavan.babygo");
		oks.setExecuteUrl("kakaoTalkTest://starActivity");
		oks.show(GoodsInfoActivity.this);

	}

	/**
	 * Returns the type followed by the current millisecond count, or only the count when type is
	 * null; for example "img" gives "img" plus the digits of currentTimeMillis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Expects param to hold key and sid as set by the btn_like click; sends TRUE_LIKE with the
	 * result map, or FALSE_LIKE on a null result.
	 */
	Runnable runnable_like = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = MyControl.AddLike(param);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_LIKE;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE_LIKE;
				handler.sendMessage(msg);
			}

		}
	};
	/**
	 * Refetches the full detail with whatever param holds at the time, but the caller only uses
	 * total_comments; a null result sends no message, so the count stays as it was.
	 */
	Runnable runnable_pinglun = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = Http_Value.GetGoodsInfo_D(param);
			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_P;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}
	};

	/**
	 * Runs on the main thread for every message code. Each branch falls through to closeDialog at
	 * the end, even TRUE_P, which never opened the dialog. Returning false lets the Handler also
	 * run its own handleMessage.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		HashMap<String, Object> result;
		switch (msg.what) {
		case TRUE:
			result = (HashMap<String, Object>) msg.obj;
			String key = app.getPreferences().getString("userkey", "");
			// The result flag decides between filling the page and showing the server's error
			// text.
			if ((Boolean) result.get("result")) {
				// The cart count is shown only when the count request succeeded; without a login
				// key it reads (0), otherwise it shows the datas value.
				if ((Boolean) result.get("resultcount")) {
					TextView shoppingcar = (TextView) findViewById(R.id.text_shoppingcar);
					if (key.equals("") || key.equals(null)) {
						shoppingcar.setText("（0）");
					} else {
						shoppingcar.setText("（"
								+ result.get("datas").toString() + "）");
					}

				}
				this.goods_id = result.get("goods_id").toString();
				// The cover size is set before the image loads so the ScaleImageView can reserve
				// the right aspect ratio.
				img.setImageWidth(Integer.parseInt(result.get("cover_width")
						.toString()));
				img.setImageHeight(Integer.parseInt(result.get("cover_height")
						.toString()));
				url = result.get("promotion_url").toString();
				// 从推广链接中取出淘宝商品id：参数 id= 的值，如 item.htm?spm=a1.guide&id=12345&ns=1
				// 取 12345（guide 里的 id 不算）；末尾补的 &id= 让没有 id 参数的链接取到空串
				String names[] = (url + "&id=").split("[?&]id=", -1);

				// names always has a second element because the appended &id= guarantees at least
				// one match, with the -1 limit keeping empty trailing parts; a link with no id
				// parameter gives "".
				Log.i("names", names[1]);
				int ampIndex = names[1].indexOf("&");
				Log.i("names", ampIndex + "");
				// For names[1] = "12345&ns=1", ampIndex is 5, so 12345 is kept; with no & (-1) the
				// whole text is kept; when the text starts with & (0), it is kept whole and then
				// fails the digit check in txt_shop.
				if (ampIndex > 0) {
					setTaokegoods_id(names[1].split("\\&")[0]);
				} else {
					setTaokegoods_id(names[1]);
				}

				mImageFetcher.loadImage(result.get("image_path").toString(),
						img);
				AQuery aq = new AQuery(this);
				aq.id(findViewById(R.id.txtgoodsname)).text(
						result.get("title").toString());
				Loger.i("TAG", "reference_channel" + result.get("reference_channel")
						);
				// others gets the shop badge with type baobeigou, taobao gets the same badge with
				// type taobao, and any other channel gets the chaoma badge with type baobeigou.
				if (result.get("reference_channel").toString()
						.equals("others")) {

					aq.id(findViewById(R.id.txtgoodsfrom)).background(
							R.drawable.taobao_bg);
					type = "baobeigou";
				} else if (result.get("reference_channel").toString()
						.equals("taobao")) {
					aq.id(findViewById(R.id.txtgoodsfrom)).background(
							R.drawable.taobao_bg);
					type = "taobao";
				} else {
					aq.id(findViewById(R.id.txtgoodsfrom)).background(
							R.drawable.chaoma_bg);
					type = "baobeigou";
				}
				aq.id(findViewById(R.id.txt_liyou)).text(
						result.get("intro").toString());
				aq.id(findViewById(R.id.btn_like)).text(
						"  " + result.get("total_likes").toString());
				aq.id(findViewById(R.id.txt_mingzi)).text(
						result.get("user_nickname").toString());
				aq.id(findViewById(R.id.headimg)).image(
						result.get("user_avatar").toString(), true, true, 200,
						R.drawable.icon);
				title = result.get("title").toString();
				intro = result.get("intro").toString();
				image_url = result.get("image_path").toString();
				TextView btn_like = (TextView) findViewById(R.id.btn_like);
				// liked "0" shows like_btn_pre and anything else shows like_btn_nor; the TRUE_LIKE
				// branch uses the same mapping when it toggles the button.
				if (result.get("liked").toString().equals("0")) {
					btn_like.setBackgroundResource(R.drawable.like_btn_pre);
				} else {
					btn_like.setBackgroundResource(R.drawable.like_btn_nor);
				}
				// The recommendation block is filled and shown only when the response carries one;
				// its button opens GoodsInfoActivity_da with the recommended share_id.
				if (result.get("recommend") != null) {
					final HashMap<String, Object> recommend = (HashMap<String, Object>) result
							.get("recommend");
					aq.id(findViewById(R.id.image)).image(
							recommend.get("image_path").toString(), true, true,
							200, R.drawable.icon);
					aq.id(findViewById(R.id.txt_tuijian)).text(
							recommend.get("title").toString());
					aq.id(findViewById(R.id.s_headimg)).image(
							recommend.get("user_avatar").toString(), true,
							true, 200, R.drawable.icon);
					aq.id(findViewById(R.id.txtusername)).text(
							recommend.get("user_nickname").toString());
					findViewById(R.id.ll4).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_da).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									startActivity(new Intent(
											GoodsInfoActivity.this,
											GoodsInfoActivity_da.class)
											.putExtra("goodsid", recommend
													.get("share_id")
													.toString()));

								}
							});
				}
				// Cleared first so that a repeat load does not duplicate the description rows.
				LinearLayout lldecs = (LinearLayout) findViewById(R.id.lldecs);
				lldecs.removeAllViews();
				ArrayList<HashMap<String, Object>> images_array = (ArrayList<HashMap<String, Object>>) result
						.get("desc");
				Loger.i("TAG", "images_array:" + images_array.size());
				// One row per desc entry: the image loads through Volley with an icon placeholder
				// and ic_delete on error, and it is sized as a square of the screen width, so a
				// 1080-pixel-wide screen gives 1080 by 1080.
				for (int i = 0; i < images_array.size(); i++) {
					LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.image, null);
					ScaleImageView img = (ScaleImageView) ll
							.findViewById(R.id.img);
					ImageListener listener = ImageLoader.getImageListener(img,
							R.drawable.icon, android.R.drawable.ic_delete);
					VolleyTool
							.getInstance(this)
							.getmImageLoader()
							.get(images_array.get(i).get("url").toString(),
									listener);
					TextView txt = (TextView) ll.findViewById(R.id.txt_decs);
					txt.setText(images_array.get(i).get("desc").toString());
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					img.setImageWidth(metric.widthPixels);
					img.setImageHeight(metric.widthPixels);
					lldecs.addView(ll);
				}
				aq.id(findViewById(R.id.txt_pinglun)).text(
						"评论(" + result.get("total_comments").toString() + ")");
				aq.id(findViewById(R.id.txt_pre)).text(
						"￥" + result.get("price").toString());
				// Shown only here, after every field has been filled.
				findViewById(R.id.scroll).setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, result.get("error").toString(),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;
		case TRUE_LIKE:
			HashMap<String, Object> resultlike = (HashMap<String, Object>) msg.obj;
			// A server type of -1 means the like was removed: the count is parsed from the button
			// text with its spaces stripped, so "  12" becomes "  11". Any other type adds one and
			// switches the background the other way.
			if ((Boolean) resultlike.get("result")) {
				if (resultlike.get("type").toString().equals("-1")) {
					TextView txt = (TextView) findViewById(R.id.btn_like);
					String num = txt.getText().toString().replace(" ", "");
					txt.setText("  " + (Integer.parseInt(num) - 1));
					txt.setBackgroundResource(R.drawable.like_btn_pre);
				} else {
					Toast.makeText(this, "添加喜欢成功", Toast.LENGTH_SHORT).show();
					TextView txt = (TextView) findViewById(R.id.btn_like);
					String num = txt.getText().toString().replace(" ", "");
					txt.setText("  " + (Integer.parseInt(num) + 1));
					txt.setBackgroundResource(R.drawable.like_btn_nor);
				}

			} else {
				Toast.makeText(this, resultlike.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				// On failure the raw result and this activity are posted to EventBus as a
				// Keyresult for subscribers elsewhere.
				EventBus.getDefault().post(new Keyresult(resultlike,this));
			}
			break;
		case FALSE_LIKE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;

		case TRUE_P:
			result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
				AQuery aq1 = new AQuery(this);
				aq1.id(findViewById(R.id.txt_pinglun)).text(
						"评论(" + result.get("total_comments").toString() + ")");
			}
			break;
		default:
			break;
		}

		// Runs after every message code, so the dialog opened by startAnim is closed whatever the
		// outcome.
		loadingDialog.closeDialog();
		return false;
	}

	/**
	 * Maps scroll offset to header alpha in bands: up to 150 is 0, 151 to 349 is 67, 351 to 499 is
	 * 127, and 501 or more is 255. An offset of exactly 350, 500 or 700 matches no band, so the
	 * alpha is left unchanged.
	 */
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		if (y <= 150) {
			View v = findViewById(R.id.goods_header);
			v.getBackground().setAlpha(0);
		}
		if (y > 150 && y < 350) {
			View v = findViewById(R.id.goods_header);
			v.getBackground().setAlpha(67);
		}
		if (y > 350 && y < 500) {
			View v = findViewById(R.id.goods_header);
			v.getBackground().setAlpha(127);
		}
		if (y > 500 && y < 700) {
			View v = findViewById(R.id.goods_header);
			v.getBackground().setAlpha(255);
		}
		if (y > 700) {
			View v = findViewById(R.id.goods_header);
			v.getBackground().setAlpha(255);
		}
	}

	/**
	 * Opens the shop's item page through the Alibaba trade service, with fixed promotion
	 * parameters and the item id parsed by handleMessage. The view argument is not read. Payment
	 * success and failure are reported only as toasts.
	 */
	public void showTaokeItemDetailByItemId(View view) {
		TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();

		TaokeParams taokeParams = new TaokeParams();
		Log.i("taokeid", getTaokegoods_id().toString());
		taokeParams.pid = "mm_88888888_6666666_68686868";
		taokeParams.unionId = "null";
		ItemService itemService = AlibabaSDK.getService(ItemService.class);
		Log.i("itemservice", itemService.toString());
		// The Taobao id is passed through Long.parseLong, so it must be all digits, as txt_shop
		// checks before calling this.
		itemService.showTaokeItemDetailByItemId(this,
				new TradeProcessCallback() {

					@Override
					public void onPaySuccess(TradeResult tradeResult) {
						Toast.makeText(GoodsInfoActivity.this, "支付成功", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onFailure(int code, String msg) {
						Log.i("hahahahaha", code + msg);
						// Only the order-query error code is reported as a failed confirmation;
						// every other failure code is shown as a cancelled trade.
						if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
							Toast.makeText(GoodsInfoActivity.this, "确认交易订单失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(GoodsInfoActivity.this, "交易取消",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, taeWebViewUiSettings, Long.parseLong(getTaokegoods_id()), 1, null,
				taokeParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从评论页返回时刷新评论数
		if (ispinglunback) {
			// The flag is cleared before the refresh starts, so each return from the comments page
			// triggers only one refetch.
			ispinglunback = false;
			new Thread(runnable_pinglun).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands activity results to the Alibaba SDK's CallbackContext so its login and trade flows
		// receive their results.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	public String getTaokegoods_id() {
		return taokegoods_id;
	}

	public void setTaokegoods_id(String taokegoods_id) {
		this.taokegoods_id = taokegoods_id;
	}
}
