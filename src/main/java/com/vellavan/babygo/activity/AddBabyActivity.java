/*
 * Form screen that creates a baby or, when started with a babyid extra, loads and edits one. Three
 * background runnables call the server and report through send to handleMessage on the UI thread.
 * runnable_info loads the existing baby, runnable_upload sends a cropped avatar as Base64, and
 * runnable saves through MyControl.AddBaBy or UpdataBaBy. map and uploadmap are filled on the UI
 * thread just before their thread starts and are then read by that thread. Each request opens the
 * loading dialog through startAnim, and handleMessage closes it.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.PicUtil;
import com.vellavan.babygo.view.ActionSheetDialog;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加宝宝 / 编辑宝宝（extra "babyid"）：名字、小王子/小公主/孕期中、出生日期或预产期、头像。
 * 头像拍照或从相册选择后裁剪并上传（upload_baby_avatar），返回的 file_path 随保存一起提交。
 * 保存成功后关闭，打开它的界面在 onResume 里重新加载宝宝列表。
 */
public class AddBabyActivity extends Activity implements View.OnClickListener, Handler.Callback {
	/**
	 * These are the request codes for the photo flow. A camera or gallery result leads to the crop
	 * step, and the crop result comes back under PHOTORESOULT.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	private MyApplication app;
	private Handler handler;
	protected LoadingDialog loadingDialog;
	/**
	 * Shared by runnable_info and runnable, so it is cleared and refilled before either starts.
	 * The avatar upload uses uploadmap, so it does not disturb these fields.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, String> uploadmap = new HashMap<String, String>();
	/**
	 * These are the codes passed to send. FALSE replaces any of them when the result map is null.
	 */
	private final int TRUE = 200;// 保存
	private final int TRUE_INFO = 201;// 宝宝信息
	private final int TRUE_UPLOAD = 202;// 头像上传
	private final int FALSE = 404;

	private EditText babyname;
	private TextView babydate;
	private RadioGroup radiogroup;
	private ImageView avatar;
	/** 编辑时的宝宝 id，添加时为 null */
	private String babyid;
	/** 上传头像后服务器给的路径，没换头像时为空 */
	private String file_path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addbaby);
		app = (MyApplication) getApplication();
		handler = new Handler(this);
		babyname = (EditText) findViewById(R.id.babyname);
		babydate = (TextView) findViewById(R.id.babydate);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		avatar = (ImageView) findViewById(R.id.image_baby_avater);
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.txt_save).setOnClickListener(this);
		babydate.setOnClickListener(this);
		avatar.setOnClickListener(this);

		// Set only for editing. In that case the form is prefilled from the server.
		babyid = getIntent().getStringExtra("babyid");
		if (babyid != null) {
			startAnim();
			map.clear();
			map.put("key", app.getPreferences().getString("userkey", ""));
			map.put("bid", babyid);
			new Thread(runnable_info).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.babydate:
			// 已选的日期作为初值，没有就用今天
			Calendar c = Calendar.getInstance();
			String[] ymd = babydate.getText().toString().split("-");
			if (ymd.length == 3) {
				c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
			}
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The picker's month is 0-based, so it is shifted back and written without
					// zero padding, as in 2015-3-7. This matches the split used on save.
					babydate.setText(year + "-" + (month + 1) + "-" + day);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.image_baby_avater:
			new ActionSheetDialog(this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							try {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the photo to temp.jpg on external storage. The
								// PHOTOHRAPH branch reads it back from that path and does not need
								// data.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
										Environment.getExternalStorageDirectory(), "temp.jpg")));
								startActivityForResult(intent, PHOTOHRAPH);
							} catch (Exception e) {
								Toast.makeText(AddBabyActivity.this, "没有找到相机或相机不可用", Toast.LENGTH_SHORT).show();
							}
						}
					}).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								}
							}).show();
			break;
		case R.id.txt_save:
			String name = babyname.getText().toString();
			String[] date = babydate.getText().toString().split("-");
			if (name.equals("")) {
				Toast.makeText(this, "请填写宝宝的名字", Toast.LENGTH_SHORT).show();
				break;
			}
			if (date.length != 3) {
				Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
				break;
			}
			// map may still hold the info request's bid, so it is cleared before the save fields
			// go in.
			map.clear();
			map.put("key", app.getPreferences().getString("userkey", ""));
			map.put("bname", name);
			// img：1 小王子，2 小公主，3 孕期中
			int checked = radiogroup.getCheckedRadioButtonId();
			// With the codes in the comment above, radio_1 sends 2, radio_2 sends 3, and radio_0
			// or no selection sends 1.
			map.put("img", checked == R.id.radio_1 ? "2" : checked == R.id.radio_2 ? "3" : "1");
			map.put("birthyear", date[0]);
			map.put("birthmonth", date[1]);
			map.put("birthday", date[2]);
			// file_path is set only by a successful upload, so an unchanged avatar is not sent.
			if (!file_path.equals("")) {
				map.put("avatar", file_path);
			}
			// babyid also decides, in runnable, whether UpdataBaBy or AddBaBy is called.
			if (babyid != null) {
				map.put("bid", babyid);
			}
			startAnim();
			new Thread(runnable).start();
			break;
		}
	}

	// 拍照、相册、裁剪的返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling at any step (camera, gallery or crop) ends the flow without touching the
		// avatar.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == PHOTOHRAPH) {
			startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg")));
		} else if (data != null && requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		} else if (data != null && requestCode == PHOTORESOULT && data.getExtras() != null) {
			// startPhotoZoom asks for return-data, so the cropped bitmap comes back under "data"
			// in the extras.
			Bitmap photo = data.getExtras().getParcelable("data");
			// The preview shows the new photo before the upload finishes. file_path changes only
			// if the upload succeeds.
			avatar.setImageBitmap(photo);
			uploadmap.clear();
			uploadmap.put("key", app.getPreferences().getString("userkey", ""));
			uploadmap.put("base64_img", PicUtil.Bitmap2StrByBase64(photo));
			startAnim();
			new Thread(runnable_upload).start();
		}
	}

	/**
	 * 裁剪成 160×160 的方图，结果在 PHOTORESOULT 里返回。
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		// The bitmap itself returns in the result intent. At 160×160 it stays small enough to
		// travel as an intent extra.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	private void startAnim() {
		// One dialog is reused for every request from this screen.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread. babyid chooses between create and update.
			HashMap<String, Object> result = babyid == null ? MyControl.AddBaBy(map) : MyControl.UpdataBaBy(map);
			send(TRUE, result);
		}
	};

	Runnable runnable_info = new Runnable() {
		@Override
		public void run() {
			send(TRUE_INFO, Http_Value.GetBabyInfo(map));
		}
	};

	Runnable runnable_upload = new Runnable() {
		@Override
		public void run() {
			send(TRUE_UPLOAD, Http_Value.Updatas(uploadmap));
		}
	};

	/**
	 * Runs on the worker thread. The Handler built in onCreate delivers the message to the UI
	 * thread. For example, a null upload result arrives as FALSE with obj null.
	 */
	private void send(int what, HashMap<String, Object> result) {
		Message msg = handler.obtainMessage();
		msg.what = result != null ? what : FALSE;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// FALSE is checked first because obj is null in that case. Every other branch requires the
		// "result" flag to be true before it reads any field.
		HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
		if (msg.what == FALSE) {
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
		} else if (!(Boolean) result.get("result")) {
			// On a failed call the server's error text is shown, and a Keyresult carrying the
			// result and this activity is posted on EventBus for its subscriber.
			Toast.makeText(this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new Keyresult(result, this));
		} else if (msg.what == TRUE) {
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (msg.what == TRUE_INFO) {
			// Fills the form from the server fields. baby_sex 1, 2 and anything else select
			// radio_0, radio_1 and radio_2, which reverses the img mapping used on save.
			babyname.setText(result.get("baby_name").toString());
			babydate.setText(result.get("baby_birth").toString());
			String sex = result.get("baby_sex").toString();
			radiogroup.check(sex.equals("1") ? R.id.radio_0 : sex.equals("2") ? R.id.radio_1 : R.id.radio_2);
			new AQuery(this).id(avatar).image(result.get("baby_image_url").toString(), true, true, 200, R.drawable.icon);
		} else if (msg.what == TRUE_UPLOAD) {
			// Kept for the next save, which adds it as avatar.
			file_path = result.get("file_path").toString();
			Toast.makeText(this, "头像上传成功", Toast.LENGTH_SHORT).show();
		}
		// Closed for every outcome, including FALSE and failed results. Returning false lets
		// Handler's own empty handleMessage run as well.
		loadingDialog.closeDialog();
		return false;
	}
}
