/*
 * Lets a signed-in user submit either a plain refund ("money") or a return with refund ("goods")
 * for one order, with up to three cropped photos attached. onCreate reads the intent extras and
 * the stored user key, then loads the order details on a worker thread. Each worker thread posts
 * its reply as a Message to the Handler, and handleMessage processes it on the main thread.
 * Tapping the header's right button checks the form, fills one of the parameter maps and starts
 * the matching submit thread. A picked image goes from the camera or gallery to a crop screen and
 * then into onActivityResult, which adds a preview and appends the image's Base64 to base64Img.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.PicUtil;
import com.vellavan.babygo.adapter.OrderListAdpter;
import com.vellavan.babygo.view.ActionSheetDialog;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implementing Handler.Callback lets the worker threads hand their results to this activity on the
 * main thread, because the Handler is created in onCreate, which runs on that thread.
 */
public class ReturnGoodsActivity extends Activity implements
		Handler.Callback, View.OnClickListener {
	private MyApplication app;
	private Handler handler;
	/**
	 * Index into listItem of the item being returned; -1 means the whole order, and the default is
	 * 0 when the extra is missing.
	 */
	private int position;
	private String order_id;
	private EditText returnInfo, returnnum, returnprice;
	private String goods_num, goods_price, rec_id;
	private RadioButton btn2;

	/**
	 * Holds the "|"-joined Base64 strings of all attached images; an empty string means no image
	 * is attached.
	 */
	private String base64Img = "";

	private LinearLayout linearImage;

	/**
	 * Points to the preview ImageView inflated most recently; onActivityResult writes the cropped
	 * bitmap into it.
	 */
	private ImageView image = null;

	/**
	 * These are the Message codes for the order detail request: TRUE carries the result map, and
	 * FALSE is sent when the call returned null.
	 */
	private final int TRUE = 200;
	private final int FALSE = 404;
	private final int TRUE_COMMIT = 204;

	private int imageCount = 0;
	protected LoadingDialog loadingDialog;
	/**
	 * params serves the detail request, and the other two maps serve the two kinds of submission.
	 * Each map is refilled on the main thread before its worker thread starts and reads it.
	 */
	HashMap<String, String> paramsdealreturnmoney = new HashMap<String, String>(),
			paramsdealreturngoods = new HashMap<String, String>(),
			params = new HashMap<String, String>();
	/**
	 * refundType is "1" or "2", set by the radio group and sent as refund_type; it starts at "1".
	 */
	private String refundType = "1", stateinfo = "";
	/**
	 * These request codes link startActivityForResult calls to onActivityResult: camera capture,
	 * gallery pick and crop.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * 0 is the value of Activity.RESULT_CANCELED, so onActivityResult ignores cancelled results.
	 */
	public static final int NONE = 0;

	/**
	 * These Message codes are for the submit replies; the TRUE_ codes carry the result map.
	 */
	private final int TRUE_GOODS = 202;
	private final int FALSE_GOODS = 505;
	private final int TRUE_MONEY = 201;
	private final int FALSE_MONEY = 405;

	private String state = "";// state==money--纯粹退款，state-goods--退货退款

	private String loginkey = "";
	/**
	 * Holds the order's goods rows from the detail reply; it stays null until a TRUE reply is
	 * handled.
	 */
	private ArrayList<HashMap<String, Object>> listItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_goods);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		Intent intent = getIntent();
		// state and position come from the caller. initview reads state, so state must be set
		// before initview runs.
		position = intent.getIntExtra("position", 0);
		order_id = intent.getStringExtra("order_id");
		state = intent.getStringExtra("state");
		loginkey = app.getPreferences().getString("userkey", "");
		initview();
		order_id = intent.getStringExtra("order_id");
		// The order details are requested only when a user key is stored. Otherwise a toast is
		// shown, no dialog opens and listItem stays null.
		if (!loginkey.equals("")) {
			startAnim();
			paramsdealreturnmoney.clear();
			params.put("key", loginkey);
			params.put("order_id", order_id);
			new Thread(runnable).start();
		} else {
			Toast.makeText(ReturnGoodsActivity.this, "请先登录！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wires the click listeners and the refund-type radio group, then shows only the widgets for
	 * the current state. For "money" the number and price inputs are hidden. For "goods" their
	 * text views are hidden and the image area is shown. Any other value keeps the layout as it
	 * is.
	 */
	public void initview() {
		findViewById(R.id.txt_header_left).setOnClickListener(this);
		findViewById(R.id.txt_header_right).setOnClickListener(this);

		((ImageView) findViewById(R.id.image_add)).setOnClickListener(this);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.returngoodsRadio);
		btn2 = (RadioButton) findViewById(R.id.btn_2);
		returnInfo = (EditText) findViewById(R.id.ed_return_info);
		returnnum = (EditText) findViewById(R.id.ed_return_num);
		returnprice = (EditText) findViewById(R.id.ed_return_price);
		linearImage = (LinearLayout) findViewById(R.id.linear_image);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						switch (checkedId) {
						case R.id.btn_1:
							refundType = "1";
							break;
						case R.id.btn_2:
							refundType = "2";
							break;
						default:
							break;
						}
					}
				});
		if (state.equals("money")) {
			findViewById(R.id.ed_return_num).setVisibility(View.GONE);
			findViewById(R.id.ed_return_price).setVisibility(View.GONE);
		} else if (state.equals("goods")) {
			findViewById(R.id.txt_return_num).setVisibility(View.GONE);
			findViewById(R.id.txt_return_price).setVisibility(View.GONE);
			findViewById(R.id.ll_image).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A single LoadingDialog is created the first time and reused for every request; handleMessage
	 * closes it when the reply arrives.
	 */
	private void startAnim() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(ReturnGoodsActivity.this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	/**
	 * The network call runs on a worker thread so the main thread is not blocked, and the outcome
	 * comes back only through the handler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = OrderControl
					.GetOrderDatil(params);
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
	public boolean handleMessage(Message msg) {
		loadingDialog.closeDialog();
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result.get("result")) {
				AQuery aq = new AQuery(this);
				aq.id(findViewById(R.id.txt_freight)).text(
						result.get("shipping_fee").toString());
				aq.id(findViewById(R.id.text_order_sn)).text(
						result.get("order_sn").toString());// 订单编号
				aq.id(findViewById(R.id.txt_pay_time)).text(
						result.get("add_time").toString());
				aq.id(findViewById(R.id.txt_goodsprice)).text(
						result.get("order_amount").toString());
				ListView listView = (ListView)findViewById(R.id.listView_order_list);
				listItem = (ArrayList<HashMap<String, Object>>) result
						.get("listItem");//导入列表
				// With -1 the whole order is listed and refund type 2 (btn_2) cannot be tapped.
				// Otherwise only the selected row is listed; for example, position 1 lists just
				// listItem.get(1).
				if (position == -1) {
					OrderListAdpter listAdpter = new OrderListAdpter(this, listItem);
					fixListViewHeight(listView, listAdpter);
					btn2.setClickable(false);
				} else if (position != -1) {
					ArrayList<HashMap<String, Object>> item = new ArrayList<HashMap<String, Object>>();
					item.add(listItem.get(position));
					OrderListAdpter listAdpter = new OrderListAdpter(this, item);
					fixListViewHeight(listView, listAdpter);
				}
				if (result.get("state_desc").toString().equals("待发货")) {

				} else {

				}
			} else {
				Toast.makeText(ReturnGoodsActivity.this,
						result.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result, this));
			}

			break;
		// A submission counts as done only when "datas" is "1". The activity then returns result
		// code 12 for a refund (or 11 for a return) and finishes. Any other value leaves the
		// screen open.
		case TRUE_MONEY:
			HashMap<String, Object> result_com = (HashMap<String, Object>) msg.obj;
			if ((Boolean) result_com.get("result")) {
				if (result_com.get("datas").toString().equals("1")) {
					Toast.makeText(ReturnGoodsActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					loadingDialog.closeDialog();
					Intent intent=new Intent();
					setResult(12, intent);
					finish();
				}
			} else {
				Toast.makeText(
						ReturnGoodsActivity.this,
						result_com.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result_com, this));
			}
			break;
		case TRUE_GOODS:
			HashMap<String, Object> result_goods = (HashMap<String, Object>) msg.obj;
			Log.i("RESULT_COM", result_goods.toString());
			if ((Boolean) result_goods.get("result")) {
				if (result_goods.get("datas").toString().equals("1")) {
					Intent intent=new Intent();
					Toast.makeText(ReturnGoodsActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					loadingDialog.closeDialog();

					setResult(11, intent);
					finish();
				}
			} else {
				Toast.makeText(ReturnGoodsActivity.this,
						result_goods.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result_goods, this));
			}
			break;
		case FALSE_MONEY:
			Toast.makeText(ReturnGoodsActivity.this, "您的网络异常",
					Toast.LENGTH_SHORT).show();
			break;
		case FALSE_GOODS:
			Toast.makeText(ReturnGoodsActivity.this, "您的网络异常",
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Works like runnable but sends paramsdealreturnmoney, which onClick has just filled, and
	 * replies with TRUE_MONEY or FALSE_MONEY.
	 */
	Runnable runnable_commit_moeny = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = OrderControl
					.ReturnMoney(paramsdealreturnmoney);

			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_MONEY;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE_MONEY;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Sends paramsdealreturngoods and replies with TRUE_GOODS or FALSE_GOODS; the base64_img value
	 * in that map is snapshotted when onClick fills it.
	 */
	Runnable runnable_commit_goods = new Runnable() {
		@Override
		public void run() {
			HashMap<String, Object> result = OrderControl
					.ReturnGoods(paramsdealreturngoods);

			Message msg = handler.obtainMessage();
			if (result != null) {
				msg.what = TRUE_GOODS;
				msg.obj = result;
				handler.sendMessage(msg);
			} else {
				msg.what = FALSE_GOODS;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_header_left:
			finish();
			break;
		case R.id.txt_header_right:
			String return_info;
			// A refund needs only a reason. The user key is read again from preferences here
			// instead of using the one stored in onCreate.
			if (state.equals("money")) {
				return_info = returnInfo.getText().toString();
				if (return_info.isEmpty()) {
					Toast.makeText(ReturnGoodsActivity.this, "请填写退款原因",
							Toast.LENGTH_SHORT).show();
				} else {
					paramsdealreturnmoney.clear();
					paramsdealreturnmoney.put("key", app.getPreferences()
							.getString("userkey", ""));
					paramsdealreturnmoney.put("order_id", order_id);
					paramsdealreturnmoney.put("buyer_message", return_info);
					startAnim();
					new Thread(runnable_commit_moeny).start();
				}
			}
			// The two state checks are separate ifs, but state holds a single value, so at most
			// one path submits.
			if (state.equals("goods")) {
				String amount = returnprice.getText().toString(), num = returnnum
						.getText().toString();
				return_info = returnInfo.getText().toString();
				// position indexes listItem, which is filled only after the order detail reply
				// (TRUE) has been handled: not yet, or not at all when logged out or the request failed.
				if (listItem == null) {
					Toast.makeText(ReturnGoodsActivity.this, "没有获取到订单信息",
							Toast.LENGTH_SHORT).show();
					break;
				}
				goods_num = listItem.get(position).get("goods_num").toString();
				goods_price = listItem.get(position).get("goods_price")
						.toString();
				rec_id = listItem.get(position).get("rec_id").toString();
				// maxAmount is the upper limit for the refund amount: purchased quantity times unit price.
				// For example, 3 × 19.9 gives 59.7, so an amount of 60 is rejected.
				BigDecimal maxAmount = new BigDecimal(goods_num).multiply(new BigDecimal(goods_price));
				// Checks run in this order: quantity, reason, amount, quantity not above
				// purchased, amount not above maxAmount. The first failure shows a toast, and break leaves
				// the switch before anything is submitted.
				if (num.isEmpty()) {
					Toast.makeText(ReturnGoodsActivity.this, "请填写退款数量",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (num.isEmpty()) {
					Toast.makeText(ReturnGoodsActivity.this, "请填写退货数量",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (return_info.isEmpty()) {
					Toast.makeText(ReturnGoodsActivity.this, "请填写退货原因",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (amount.isEmpty()) {
					Toast.makeText(ReturnGoodsActivity.this, "请填写退货金额",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (Integer.parseInt(num) > Integer.parseInt(goods_num)) {
					Toast.makeText(ReturnGoodsActivity.this, "您填入的退货数量大于您购买的数量",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// compareTo ignores scale, so "59.70" against a maxAmount of 59.7 gives 0 and
				// passes; only a strictly larger amount is rejected.
				if (new BigDecimal(amount).compareTo(maxAmount) > 0) {
					Toast.makeText(ReturnGoodsActivity.this, "您填入的退货价格不正确，请重新填写",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The map is filled only after every check has passed, so no half-filled request
				// is sent.
				paramsdealreturngoods.clear();
				paramsdealreturngoods.put("key", loginkey);
				paramsdealreturngoods.put("order_id", order_id);
				paramsdealreturngoods.put("rec_id", rec_id);
				paramsdealreturngoods.put("refund_type", refundType);
				paramsdealreturngoods.put("goods_num", num);
				paramsdealreturngoods.put("buyer_message", return_info);
				paramsdealreturngoods.put("base64_img", base64Img);
				paramsdealreturngoods.put("refund_amount", amount);
				startAnim();
				new Thread(runnable_commit_goods).start();
			}
			break;
		case R.id.image_add:
			// imageCount counts the preview slots that have been added. Adding a slot raises it, and
			// tapping a preview removes the slot and lowers it. Once there are three, no more
			// images can be picked.
			if (imageCount < 3) {
				// The sheet offers two ways to pick an image, and both lead to startPhotoZoom
				// through onActivityResult.
				new ActionSheetDialog(ReturnGoodsActivity.this).builder()
						.setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								try {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes its photo to temp.jpg in the external
									// storage root. onActivityResult reads the same path for
									// PHOTOHRAPH, so the two paths must stay identical.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"temp.jpg")));
									System.out.println("============="
											+ Environment
													.getExternalStorageDirectory());
									startActivityForResult(intent,
											PHOTOHRAPH);
								} catch (Exception e) {
									Toast.makeText(
											ReturnGoodsActivity.this,
											"没有找到相机或相机不可用", Toast.LENGTH_SHORT).show();
								}
							}
						}).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The picked image's URI comes back in data.getData()
										// under PHOTOZOOM and is then sent to the crop screen.
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT, null);

										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(intent,
												PHOTOZOOM);// 这里的PHOTOZOOM是自己定义的常量

									}
								}).show();
			} else {
				Toast.makeText(ReturnGoodsActivity.this, "已无法上传更多图片",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Inflates one preview slot into linearImage. Tapping the preview removes that slot and its
	 * Base64 (the preview's tag) from base64Img.
	 */
	public void addImageView() {
		final View imageView = LayoutInflater.from(this).inflate(R.layout.item_image,
				null);

		image = (ImageView) imageView.findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearImage.removeView(imageView);
				imageCount--;
				// The regex in split needs "\\|" because a bare "|" is the alternation operator.
				// The preview's tag is then removed, and only its first equal entry goes. For
				// example, "A|B|C" with B's preview tapped becomes "A|C". An untagged preview
				// removes nothing.
				ArrayList<String> photos = new ArrayList<String>(Arrays.asList(base64Img.split("\\|")));
				photos.remove(v.getTag());
				base64Img = TextUtils.join("|", photos);
			}
		});
		linearImage.addView(imageView);
		imageCount++;
	}

	/**
	 * Sets the ListView's height to the sum of every row's measured height plus the dividers
	 * between rows, so the list shows all its rows at full height. For example, 3 rows of 100px
	 * with 2px dividers give 300 + 2×2 = 304. measure(0, 0) measures each row with unspecified
	 * width and height.
	 */
	public void fixListViewHeight(ListView listView, OrderListAdpter listAdpter) {
		// 如果没有设置数据适配器，则ListView没有子项，返回。
		if (listAdpter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdpter.getCount();
		for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listViewItem = listAdpter.getView(i, null, listView);// 计算子项View
																		// 的宽高
			listViewItem.measure(0, 0); // 计算子项的宽度和高度
			totalHeight += listViewItem.getMeasuredHeight();// 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdpter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		// The adapter is attached only after the height is set, so the first layout already uses
		// the full height.
		listView.setAdapter(listAdpter);
	}

	// 拍照的图片处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arrive in a chain: a camera or gallery result starts the crop, and the crop
		// result adds the preview. Any result code other than 0 is handled.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != NONE) {
			// The camera result is handled before the data check because the photo sits in the
			// file, and the returned Intent may be null.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				System.out.println("------------------------"
						+ picture.getPath());
				startPhotoZoom(Uri.fromFile(picture));
			}

			// Gallery and crop results both need the returned Intent: gallery for its URI, crop
			// for its extras.
			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}

				// The crop result carries the bitmap in the "data" extra because startPhotoZoom
				// asks for return-data. addImageView() runs before extras are checked, so the preview
				// slot is added and counted first.
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					addImageView();// 添加显示图片
					if (extras != null) {

						Bitmap photo = extras.getParcelable("data");

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);

						// image refers to the view just inflated by addImageView(), so the bitmap
						// goes into the newest slot.
						image.setImageBitmap(photo);
						String photofile = PicUtil.Bitmap2StrByBase64(photo);
						image.setTag(photofile);

						// base64Img collects every cropped image as Base64, joined by "|". The
						// first image has no separator, so two crops give "A|B". The result is
						// sent as base64_img.
						if (base64Img.isEmpty()) {
							base64Img = photofile;
						} else {
							base64Img = base64Img + "|" + photofile;
						}
					}
				}
			}

		}
	}

	/**
	 * Starts the crop activity with a 1:1 aspect ratio and a 160×160 output. return-data asks for
	 * the bitmap in the result extras rather than in a file, and the result comes back under
	 * PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

}
