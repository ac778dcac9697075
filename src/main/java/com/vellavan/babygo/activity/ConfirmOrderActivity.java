/*
 * Drives the order-confirmation screen. It loads an order preview for the cart from the server,
 * then draws stores, goods, freight and totals. The user can pick an address, invoice, ID card and
 * payment method, then submit the order and start Alipay or WeChat payment. Each request runs on a
 * new thread that passes the shared params map to ConfirmOrderControl and posts the result map to
 * handler, so handleMessage handles it on the main thread. Calls chain as preview then address
 * update, and commit then amount lookup then payment SDK, with fields such as address_id, the
 * hashes and sum carrying state between steps.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellavan.babygo.Control.ConfirmOrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.alipay.AlipayUtil;
import com.vellavan.babygo.alipay.Result;
import com.vellavan.babygo.alipay.WeixinpayUtil;
import com.vellavan.babygo.view.ActionSheetDialog;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends Activity implements Handler.Callback {

	private AQuery aq;
	private Handler handler;
	private MyApplication app;
	private String loginkey = "";
	public Map<String, Object> commitParams = new HashMap<String, Object>();
	/**
	 * Request arguments for whichever Runnable is started next; every caller clears and refills it
	 * on the main thread before starting that thread.
	 */
	public Map<String, String> params = new HashMap<String, String>();
	/**
	 * Message codes sent by the worker Runnables: a TRUE* code with the result map on success,
	 * FALSE when ConfirmOrderControl returned null.
	 */
	private final int TRUE = 200, TRUE_UPDATE = 202, TRUE_COMMIT = 204,
			TRUE_AMOUNT = 205, FALSE = 404;
	/**
	 * Decides whether the payment sheet offers cash on delivery; set from the preview's
	 * ifshow_offpay and overwritten by each address update's allow_offpay.
	 */
	private boolean ifshow_offpay = false;
	/**
	 * Goods total over domestic and overseas stores, kept as BigDecimal so freight can be added
	 * for the pay-price label; reset to zero on each preview.
	 */
	private BigDecimal sum = BigDecimal.ZERO;
	/**
	 * pay_name is "online" or "offline", and pay_type only matters when it is online; json holds
	 * the address JSON returned by ChooseAddressActivity and is parsed on TRUE_UPDATE.
	 */
	private String inv_id = "", cart_id = "", address_id = "", vat_hash = "",
			offpay_hash = "", pay_name = "online", invoice_id = "",
			voucher = "", pd_pay = "0", pay_type = "zhifubao",
			freight_hash = "", json = "", idcard = "",freight_hash_oversea;
	private int ifcart;
	protected LoadingDialog loadingDialog;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private TextView idname, idnum;
	private RelativeLayout idCard;
	/**
	 * is_oversea is set from each preview result and switches the ID-card row and the overseas
	 * store list; isWeiXin is set only when WeChat payment is launched, so onResume then leaves
	 * for the order list.
	 */
	private Boolean is_oversea, isWeiXin = false;
	/**
	 * Receives Alipay results posted by AlipayUtil; SDK_PAY_FLAG carries the raw result string,
	 * which Result parses into resultStatus.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ConfirmOrderActivity.this, "支付宝支付成功",
							Toast.LENGTH_SHORT).show();
					// On success this screen closes and the order list opens with state_pay; on
					// failure it opens with state_new, while the pending status only shows a toast
					// and stays here.
					finish();
					Intent intent = new Intent(ConfirmOrderActivity.this,
							MyOrderActivity.class);
					intent.putExtra("state", "state_pay");
					startActivity(intent);

				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ConfirmOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(ConfirmOrderActivity.this, "支付宝支付失败",
								Toast.LENGTH_SHORT).show();
						finish();
						Intent intent = new Intent(ConfirmOrderActivity.this,
								MyOrderActivity.class);
						intent.putExtra("state", "state_new");
						startActivity(intent);

					}
				}
				break;
			}
			// Shows whatever check result text AlipayUtil posted.
			case SDK_CHECK_FLAG: {
				Toast.makeText(ConfirmOrderActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Creates the loading dialog lazily and shows it; handleMessage closes it at the end of every
	 * message it handles.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_order);
		// The client registered here is a local; the WeChat payment call uses the msgApi field
		// created in the instance initializer.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		Loger.i("TAG", "onStart");
		aq = new AQuery(this);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		// cart_id and ifcart come from the launching intent (ifcart defaults to 0) and are sent
		// unchanged with both the preview and the commit.
		cart_id = getIntent().getStringExtra("cart_id");
		ifcart = getIntent().getIntExtra("ifcart", 0);
		startAnim();
		loginkey = app.getPreferences().getString("userkey", "");
		// The preview is requested only when a stored userkey exists; otherwise only a login
		// prompt is shown.
		if (!loginkey.equals("")) {
			params.clear();
			params.put("key", loginkey);
			params.put("cart_id", cart_id);
			params.put("ifcart", "" + ifcart);
			new Thread(runnable).start();
		} else {
			Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();

		}

		idname = (TextView) findViewById(R.id.txt_idname);
		idnum = (TextView) findViewById(R.id.txt_idnum);
		aq.id(findViewById(R.id.textView_item2_name)).text("支付宝");
		aq.id(findViewById(R.id.textView_item5_name)).text("送货上门");

		idCard = (RelativeLayout) findViewById(R.id.ll_idcard);
		idCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ConfirmOrderActivity.this,
						MyCardIdActivity.class);

				intent.putExtra("isReturn", true);
				// onActivityResult switches on the result code, so MyCardIdActivity must answer
				// with result code 3 and the idcard_id, names and id_number extras.
				startActivityForResult(intent, 3);

			}
		});

		findViewById(R.id.btn_headerleft).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once WeChat payment was started, returning to this screen replaces it with the order
		// list in state_all, whatever the payment outcome.
		if (isWeiXin) {
			if (isWeiXin) {
				finish();
				Intent intent = new Intent(ConfirmOrderActivity.this,
						MyOrderActivity.class);
				intent.putExtra("state", "state_all");
				startActivity(intent);

			}
		}
	}

	/**
	 * Dispatches row taps by view id; the address picker must answer with result code 1 and the
	 * json, city_id and area_id extras.
	 */
	public void onItemClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_my_info:
			intent.setClass(this, ChooseAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.layout_invoice:
			// ConfirmOrder_InvoiceActivity answers with result code 2 and inv_id, inv_title, inv_content.
			intent.setClass(this, ConfirmOrder_InvoiceActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.layout_pay:
			// Each sheet item sets pay_name, pay_type and the label together; cash on delivery
			// appears only when ifshow_offpay is true and leaves pay_type as it was.
			ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
					.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							aq.id(findViewById(R.id.textView_item2_name)).text(
									"支付宝");
							pay_name = "online";
							pay_type = "zhifubao";

						}
					});
			dialog.addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							pay_name = "online";
							pay_type = "weixin";
							aq.id(findViewById(R.id.textView_item2_name)).text(
									"微信支付");

						}
					});
			if (ifshow_offpay) {
				dialog.addSheetItem("货到付款", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								pay_name = "offline";
								aq.id(findViewById(R.id.textView_item2_name))
										.text("货到付款");

							}
						});
			}
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the address and, for overseas orders, the ID card, then builds commit params from
	 * the current state and starts runnable_commit.
	 */
	public void onCommit(View v) {
		params.clear();
		Log.i("ADDRESS_ID", address_id);
		if (address_id.equals("")) {
			Toast.makeText(this, "收货地址为空", Toast.LENGTH_SHORT).show();
		} else if (is_oversea&&idcard.equals("")) {
			Toast.makeText(this, "身份信息为空", Toast.LENGTH_SHORT).show();
		}

		else {
			// The key is read again from preferences here instead of using the loginkey cached in
			// onCreate.
			params.put("key", app.getPreferences().getString("userkey", ""));
			params.put("ifcart", "" + ifcart);
			params.put("cart_id", cart_id);
			params.put("address_id", address_id);
			params.put("vat_hash", vat_hash);
			params.put("offpay_hash", offpay_hash);
			params.put("pay_name", pay_name);
			params.put("invoice_id", inv_id);
			params.put("voucher", voucher);

			// Nothing in this class changes pd_pay or voucher from their initial values.
			params.put("pd_pay", pd_pay);
			if (is_oversea) {
				params.put("idcard_id", idcard);
			}
			startAnim();

			new Thread(runnable_commit).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		case TRUE:
			// Preview result: fills the address block, draws each store with its goods, computes
			// totals and starts the address update.
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			if ((Boolean) map.get("result")) {

				params.clear();
				params.put("key", app.getPreferences().getString("userkey", ""));
				String city_id = "", area_id = "";
				HashMap<String, Object> address_info = (HashMap<String, Object>) map
						.get("address_info");
				// A missing address field makes toString throw, and the catch clears address_id
				// and shows the add-address prompt; city_id and area_id then stay "", so no
				// address update is started below.
				try {
					String address = address_info.get("address").toString();
					address_id = address_info.get("address_id").toString();
					String true_name = address_info.get("true_name").toString();
					String tel_phone = address_info.get("tel_phone").toString();
					area_id = address_info.get("area_id").toString();
					city_id = address_info.get("city_id").toString();
					String area_info = address_info.get("area_info").toString();
					aq.id(R.id.textView_item1_name).text(true_name);
					aq.id(R.id.textView_item1_phone).text(tel_phone);
					aq.id(R.id.textView_item1_address).text(
							"收货地址:" + area_info + " " + address);
				} catch (Exception e) {
					address_id = "";
					aq.id(R.id.textView_item1_name).text("点击添加收货地址");
					aq.id(R.id.textView_item1_phone).text("");
					aq.id(R.id.textView_item1_address).text("");
					e.printStackTrace();
				}
				// params was already cleared and keyed above; city, area and freight_hash prepare
				// it for runnable_updateaddress.
				params.put("city_id", city_id);
				params.put("area_id", area_id);
				is_oversea = (Boolean) map.get("is_oversea");
				if (is_oversea) {
					idCard.setVisibility(View.VISIBLE);
				} else {
					idCard.setVisibility(View.GONE);
				}

				vat_hash = map.get("vat_hash").toString();
				freight_hash = map.get("freight_hash").toString();
				params.put("freight_hash", freight_hash);
				ArrayList<HashMap<String, Object>> arraylist = (ArrayList<HashMap<String, Object>>) map
						.get("arraylist");
				LinearLayout listView_item4_goods = (LinearLayout) findViewById(R.id.listView_item4_goods);
				// Clearing first keeps a reload from duplicating the store rows.
				listView_item4_goods.removeAllViews();
				sum = BigDecimal.ZERO;
				// freight sums the domestic stores' freight; seafreight sums goods_freight over
				// the overseas items.
				float freight = 0, seafreight = 0;
				int num = 0;

				for (int i = 0; i < arraylist.size(); i++) {
					LinearLayout inflate = (LinearLayout) LayoutInflater.from(
							ConfirmOrderActivity.this).inflate(
							R.layout.item_list_confirmorder_store, null);
					TextView store_name = (TextView) inflate
							.findViewById(R.id.store_name);
					store_name.setText("店铺："
							+ arraylist.get(i).get("store_name").toString());

					LinearLayout goodslist = (LinearLayout) inflate
							.findViewById(R.id.goodslist);
					ArrayList<HashMap<String, Object>> goodsinfo = (ArrayList<HashMap<String, Object>>) arraylist
							.get(i).get("goodsinfo");
					for (int j = 0; j < goodsinfo.size(); j++) {
						LinearLayout inflate_goods = (LinearLayout) LayoutInflater
								.from(ConfirmOrderActivity.this).inflate(
										R.layout.item_list_confirmorder_goods,
										null);
						aq.id(inflate_goods
								.findViewById(R.id.imageView_item_collect))
								.image(goodsinfo.get(j).get("goods_image_url")
										.toString(), true, true, 200,
										R.drawable.icon);
						aq.id(inflate_goods
								.findViewById(R.id.textView_item_name_collect))
								.text(goodsinfo.get(j).get("goods_name")
										.toString());
						aq.id(inflate_goods
								.findViewById(R.id.textView_item_price_collect))
								.text("￥"
										+ goodsinfo.get(j).get("goods_price")
												.toString());
						aq.id(inflate_goods
								.findViewById(R.id.textView_item_num_collect))
								.text("X"
										+ goodsinfo.get(j).get("goods_num")
												.toString());

						// num counts units, not lines: two goods with goods_num 2 and 3 give
						// "共5件商品".
						num += Integer.parseInt(goodsinfo.get(j)
								.get("goods_num").toString());

						goodslist.addView(inflate_goods);
					}

					// The freight label is tagged with store_id so TRUE_UPDATE can find it with
					// findViewWithTag using the keys of its content object.
					aq.id(inflate.findViewById(R.id.freight)).tag(
							arraylist.get(i).get("store_id").toString());
					// The "免运费" marker is shown as ￥0 and is left out of the freight sum below.
					if (arraylist.get(i).get("freight").toString()
							.equals("免运费")) {
						aq.id(inflate.findViewById(R.id.freight)).text("运费：￥0");
					} else {
						aq.id(inflate.findViewById(R.id.freight)).text(
								"运费：￥" + arraylist.get(i).get("freight"));
					}
                  // store_goods_total is added as a BigDecimal built from its string, so the goods
                  // total carries no float rounding.
                  sum=sum.add(new BigDecimal(arraylist.get(i).get("store_goods_total").toString()));
					
					if (!arraylist.get(i).get("freight").toString().equals("免运费")) {
						freight += Float.parseFloat(arraylist.get(i)
								.get("freight").toString());
					}
					listView_item4_goods.addView(inflate);
				}
				if (is_oversea) {
					ArrayList<HashMap<String, Object>> oversea_arraylist = (ArrayList<HashMap<String, Object>>) map
							.get("oversea_arraylist");

					for (int i = 0; i < oversea_arraylist.size(); i++) {
						LinearLayout inflate = (LinearLayout) LayoutInflater
								.from(ConfirmOrderActivity.this).inflate(
										R.layout.item_list_confirmorder_store,
										null);
						TextView store_name = (TextView) inflate
								.findViewById(R.id.store_name);

						LinearLayout goodslist = (LinearLayout) inflate
								.findViewById(R.id.goodslist);
						ArrayList<HashMap<String, Object>> goodsinfo = (ArrayList<HashMap<String, Object>>) oversea_arraylist
								.get(i).get("goodsinfo");
						// The overseas store name and id are read from the goods items, so the
						// last item's values are used.
						String name = "", id = "";
						for (int j = 0; j < goodsinfo.size(); j++) {
							LinearLayout inflate_goods = (LinearLayout) LayoutInflater
									.from(ConfirmOrderActivity.this).inflate(
											R.layout.item_list_confirmorder_goods,
											null);
							name = goodsinfo.get(j).get("store_name")
									.toString();
							id = goodsinfo.get(j).get("store_id").toString();
							String m_freight = goodsinfo.get(j).get(
									"goods_freight").toString();
							// goods_freight is parsed as a double and added to the float
							// seafreight.
							seafreight += Double.parseDouble(m_freight);
							aq.id(inflate_goods
									.findViewById(R.id.imageView_item_collect))
									.image(goodsinfo.get(j).get(
											"goods_image_url").toString(),
											true, true, 200, R.drawable.icon);
							aq.id(
									inflate_goods
											.findViewById(R.id.textView_item_name_collect))
									.text(goodsinfo.get(j).get("goods_name")
											.toString());
							aq.id(
									inflate_goods
											.findViewById(R.id.textView_item_price_collect))
									.text("￥"
											+ goodsinfo.get(j).get("goods_price")
													.toString());
							aq.id(
									inflate_goods
											.findViewById(R.id.textView_item_num_collect))
									.text("X"
											+ goodsinfo.get(j).get("goods_num")
													.toString());

							num += Integer.parseInt(goodsinfo.get(j)
									.get("goods_num").toString());
							goodslist.addView(inflate_goods);
						}
						store_name.setText("店铺：" + name);
						// Appending "oversea" keeps overseas freight labels apart from domestic
						// ones with the same store id; TRUE_UPDATE looks them up with the same
						// suffix.
						aq.id(inflate.findViewById(R.id.freight)).tag(
								id + "oversea");
						aq.id(inflate.findViewById(R.id.freight)).text(
								"运费：￥" + seafreight);
						
						sum=sum.add(new BigDecimal(oversea_arraylist.get(i).get("goods_total").toString()));
						listView_item4_goods.addView(inflate);
					}
					// freight_hash_oversea is read only for overseas orders; otherwise the field
					// stays null and that null is what onActivityResult puts into params.
					freight_hash_oversea=map.get("freight_hash_oversea").toString();
					params.put("freight_hash_oversea", freight_hash_oversea);
				}

				aq.id(findViewById(R.id.textView_item5_goods_price)).text(
						"¥ " + sum);
				// Pay price is sum plus both freights, rounded half-up to two places; for example
				// 99.90 plus freight 10 gives 109.90.
				aq.id(findViewById(R.id.textView_item5_pay_price)).text(
						sum.add(new BigDecimal(freight + seafreight)).setScale(2, BigDecimal.ROUND_HALF_UP) + "");

				aq.id(findViewById(R.id.num)).text("共" + num + "件商品");
				// Only the string "true" sets the flag; any other value leaves its previous state.
				if (map.get("ifshow_offpay").toString().equals("true")) {
					ifshow_offpay = true;
				}
				// The address update recalculates freight for the chosen city and area; its result
				// arrives later as TRUE_UPDATE.
				if (!area_id.equals("") && !city_id.equals("")) {
					new Thread(runnable_updateaddress).start();
				} else {
					Toast.makeText(this, "请添加收货地址", Toast.LENGTH_SHORT).show();
				}
				aq.id(findViewById(R.id.scroll)).visibility(View.VISIBLE);
				aq.id(findViewById(R.id.rela_sum)).visibility(View.VISIBLE);
				aq.id(findViewById(R.id.ll_order_null))
				.visibility(View.GONE);
			} else {
				aq.id(findViewById(R.id.scroll)).visibility(View.GONE);
				aq.id(findViewById(R.id.rela_sum)).visibility(View.GONE);
				aq.id(findViewById(R.id.ll_order_null))
				.visibility(View.VISIBLE);
				// A failed preview posts the result map in a Keyresult on the default EventBus,
				// shows the server error and closes the screen.
				EventBus.getDefault().post(new Keyresult(map, this));
				Toast.makeText(this, map.get("error").toString(), Toast.LENGTH_SHORT).show();
				finish();
			}

			break;
		// Commit result: stores the payment serial from the nested pay_sn object, then requests
		// the amount to pay for it.
		case TRUE_COMMIT:
			HashMap<String, Object> commit_map = (HashMap<String, Object>) msg.obj;
			if ((Boolean) commit_map.get("result")) {
				JSONObject pay_sn = (JSONObject) commit_map.get("pay_sn");
				try {
					// If the lookup throws, Pay_Sn keeps its previous value, which is null on the
					// first commit.
					Pay_Sn = pay_sn.get("pay_sn").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.clear();
				params.put("key", app.getPreferences().getString("userkey", ""));
				params.put("pay_sn", Pay_Sn);
				new Thread(runnable_getamount).start();
			} else {
				Toast.makeText(this, commit_map.get("error").toString(), Toast.LENGTH_SHORT)
						.show();
				EventBus.getDefault().post(new Keyresult(commit_map, this));
			}

			break;
		case TRUE_AMOUNT:
			HashMap<String, Object> amount_map = (HashMap<String, Object>) msg.obj;
			if ((Boolean) amount_map.get("result")) {
				String Name = "exampleshop";
				String Memo = "来自示例商城订单";
				// pay_amount is passed to Alipay as the server's string; the WeChat call gets the
				// cent value below.
				String Price = amount_map.get("pay_amount").toString();
				// 微信支付金额以分为单位，四舍五入避免浮点误差
				String[] priceArrlist = String.valueOf(Math.round(Double.parseDouble(Price) * 100)).split("\\.");
				// An offline order gets no payment step here; the message only ends with the
				// dialog being closed.
				if (pay_name.equals("online")) {
					if (pay_type.equals("zhifubao")) {
						AlipayUtil alipayUtil = new AlipayUtil(
								ConfirmOrderActivity.this, mHandler);
						alipayUtil.setPay_sn(Pay_Sn);
						alipayUtil.pay(Name, Memo, Price);
					} else {
						Loger.i("TAG", "微信支付");
						// Set before launching so that returning from WeChat sends onResume to the
						// order list.
						isWeiXin = true;
						WeixinpayUtil wxpay = new WeixinpayUtil();
						wxpay.pay(ConfirmOrderActivity.this, msgApi,
								Name, priceArrlist[0], Pay_Sn);
					}
				}
			} else {
				Toast.makeText(this, amount_map.get("error").toString(), Toast.LENGTH_SHORT)
						.show();
				EventBus.getDefault().post(new Keyresult(amount_map, this));
			}

			break;
		case TRUE_UPDATE:
			HashMap<String, Object> update_map = (HashMap<String, Object>) msg.obj;
			// Address update result: with the picker's JSON it refreshes the address block; when
			// started from the preview, json is still "", so parsing throws and the preview's
			// address text stays.
			if ((Boolean) update_map.get("result")) {

				try {
					JSONObject object = new JSONObject(json);
					address_id = object.getString("address_id");
					String true_name = object.getString("true_name");
					String tel_phone = object.getString("tel_phone");
					String area_info = object.getString("area_info");
					String address = object.getString("address");
					aq.id(R.id.textView_item1_name).text(true_name);
					aq.id(R.id.textView_item1_phone).text(tel_phone);
					aq.id(R.id.textView_item1_address).text(
							"收货地址:" + area_info + " " + address);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (update_map.get("allow_offpay").toString().equals("1")) {
					ifshow_offpay = true;
				} else {
					ifshow_offpay = false;
				}

				// offpay_hash is sent later with the commit.
				offpay_hash = update_map.get("offpay_hash").toString();

				float freight = 0;

				JSONObject object;
				// The server sends "[]" when there are no entries; otherwise content maps store_id
				// to freight, and each value rewrites the tagged label and is added to freight.
				if (!update_map.get("content").toString().equals("[]")) {
					object = (JSONObject) update_map.get("content");
					Iterator keys = object.keys();
					while (keys.hasNext()) {
						String key = keys.next().toString();
						Double value = object.optDouble(key);
						LinearLayout listView_item4_goods = (LinearLayout) findViewById(R.id.listView_item4_goods);
						aq.id(listView_item4_goods.findViewWithTag(key)).text(
								"运费" + "：￥" + value);
						freight += value;
					}
				}
				if (!update_map.get("oversea_content").toString().equals("[]")) {
					object = (JSONObject) update_map.get("oversea_content");
					Iterator keys_oversea = object.keys();
					while (keys_oversea.hasNext()) {
						String key = keys_oversea.next().toString();
						Double value = object.optDouble(key);
						LinearLayout listView_item4_goods = (LinearLayout) findViewById(R.id.listView_item4_goods);
						aq.id(listView_item4_goods.findViewWithTag(key+"oversea"))
								.text("运费" + "：￥" + value);
						
						freight += value;
					}
				}

				// Pay price is recomputed from sum plus the new freight only; for example sum 50
				// with content {"7": 8.0} gives 58.00.
				aq.id(findViewById(R.id.textView_item5_pay_price)).text(
						sum.add(new BigDecimal(freight)).setScale(2, BigDecimal.ROUND_HALF_UP) + "");

			} else {
				EventBus.getDefault().post(new Keyresult(update_map, this));
			}

			break;

		default:
			break;
		}
		// Runs after every code, FALSE included, so any request's reply hides the loading dialog.
		loadingDialog.closeDialog();
		return false;
	}

	/**
	 * Branches on resultCode, not requestCode, so each child screen must answer with its matching
	 * code: 1 address, 2 invoice, 3 ID card.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			json = data.getStringExtra("json");
			String city_id = data.getStringExtra("city_id");
			String area_id = data.getStringExtra("area_id");
			// Rebuilds params for the address update using the hashes kept from the preview.
			params.clear();
			params.put("key",loginkey);
			params.put("freight_hash", freight_hash);
			params.put("city_id", city_id);
			params.put("area_id", area_id);
			params.put("freight_hash_oversea", freight_hash_oversea);
			startAnim();
			new Thread(runnable_updateaddress).start();
			break;
		case 2:
			inv_id = data.getStringExtra("inv_id");
			String inv_title = data.getStringExtra("inv_title");
			String inv_content = data.getStringExtra("inv_content");
			aq.id(R.id.textView_invoice_name).text(inv_title + " " + inv_content);
			break;
		case 3:
			idcard = data.getStringExtra("idcard_id");
			idname.setText(data.getStringExtra("names"));
			idnum.setText(data.getStringExtra("id_number"));
			break;
		default:
			break;
		}

	}

	/**
	 * Preview worker: sends TRUE with the map, or FALSE (a network-error toast) when
	 * ConfirmOrderControl returns null.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map = ConfirmOrderControl
					.GetConfirmOrederInfo(params);
			Message message = handler.obtainMessage();
			if (map != null) {
				message.what = TRUE;
				message.obj = map;
				handler.sendMessage(message);
			} else {
				message.what = FALSE;
				handler.sendMessage(message);
			}
		}
	};
	/**
	 * Payment serial taken from the commit result; used by the amount lookup and by both payment
	 * SDK calls.
	 */
	private String Pay_Sn = null;

	/**
	 * Commit worker: sends TRUE_COMMIT with the map, or FALSE on a null result.
	 */
	Runnable runnable_commit = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map = ConfirmOrderControl
					.CommitOrder(params);
			Message message = handler.obtainMessage();
			if (map != null) {
				message.what = TRUE_COMMIT;
				message.obj = map;
				handler.sendMessage(message);
			} else {
				message.what = FALSE;
				handler.sendMessage(message);
				Log.i("1111111111", "1111111111");
			}

		}
	};

	/**
	 * Amount worker: uses the pay_sn in params and sends TRUE_AMOUNT or FALSE.
	 */
	Runnable runnable_getamount = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map = ConfirmOrderControl
					.GetAmount(params);
			Message message = handler.obtainMessage();
			if (map != null) {
				message.what = TRUE_AMOUNT;
				message.obj = map;
				handler.sendMessage(message);
			} else {
				message.what = FALSE;
				handler.sendMessage(message);
			}

		}
	};

	/**
	 * Address-update worker, started from the preview and from the address picker result; sends
	 * TRUE_UPDATE or FALSE.
	 */
	Runnable runnable_updateaddress = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map = ConfirmOrderControl
					.UpdateAddress(params);
			Message message = handler.obtainMessage();
			if (map != null) {
				message.what = TRUE_UPDATE;
				message.obj = map;
				handler.sendMessage(message);
			} else {
				message.what = FALSE;
				handler.sendMessage(message);
			}

		}
	};

	/**
	 * Final WeChat API client, assigned in the initializer block when the activity object is
	 * constructed, before onCreate runs.
	 */
	final IWXAPI msgApi;

	{
		msgApi = WXAPIFactory.createWXAPI(this, null);
	}
}
