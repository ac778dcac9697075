/*
 * Screen for adding, editing or deleting one shipping address, picked by the "action" intent
 * extra. In "edit" mode onCreate loads the stored address on a worker thread. onClick checks the
 * form, refills the shared params map and starts the add, edit or delete Runnable. Each Runnable
 * calls AddressControl and posts a Message to handler, so handleMessage runs on the UI thread: it
 * fills the form or finishes on success, shows the server error otherwise, and always closes the
 * loading dialog. Every request is preceded by startAnim, which creates the dialog that
 * handleMessage closes.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavan.babygo.Control.AddressControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.AreaDialog;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAddress_Edit_Activity extends Activity implements View.OnClickListener,Handler.Callback{
	/**
	 * Built in onCreate with this activity as callback, so messages posted from worker threads are
	 * handled by handleMessage on the main thread.
	 */
	private Handler handler;
	public static MyApplication app;
	/**
	 * Message codes: TRUE, TRUE_INFO, TRUE_DEL and TRUE_EDIT mark a non-null reply from add, load,
	 * delete and edit; FALSE marks a null reply from any of them.
	 */
	private final int TRUE = 200;
	private final int TRUE_INFO = 202;
	private final int TRUE_DEL = 203;
	private final int TRUE_EDIT = 204;
	private final int FALSE = 404;
	/**
	 * Compared with "add" and "edit"; on save, any value other than "add" takes the edit path.
	 */
	private String action = "";
	private String loginkey = "";
	private String address_id = "";
	private CheckBox  chDefault;
    private LinearLayout ll_checkbox;
    protected LoadingDialog loadingDialog;
    /**
     * Request arguments shared by all four Runnables; the main thread fills it before starting
     * each thread, and save and delete clear it first so keys from an earlier request are not sent
     * again.
     */
    Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myaddress_edit);
		handler = new Handler(this);
		app = (MyApplication) getApplication();
		loginkey = app.getPreferences().getString("userkey", "");
		action = getIntent().getStringExtra("action");
		address_id = getIntent().getStringExtra("address_id");
		// A new address has nothing to delete yet, so the delete control is hidden.
		if(action.equals("add")){
			findViewById(R.id.txt_delete).setVisibility(View.GONE);
		}
		// The map is still fresh here, so it needs no clear before the load request is built.
		if(action.equals("edit")){
			startAnim();
			params.put("key", loginkey);
			params.put("address_id", getIntent().getStringExtra("address_id"));
			new Thread(runnable_info).start();
		}
		initview();
	}
	
	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.textView_area_content).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.txt_delete).setOnClickListener(this);
		chDefault = (CheckBox) findViewById(R.id.btn_default);
		ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
		ll_checkbox.setOnClickListener(this);
	}

	/**
	 * Loads one address; a null reply from AddressControl becomes FALSE, otherwise the reply map
	 * goes to handleMessage under TRUE_INFO.
	 */
	Runnable runnable_info = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> result = AddressControl.GetAddressInfo(params);
			Message msg = handler.obtainMessage();
			if(result != null){
    			msg.what = TRUE_INFO;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}
			else{
    			msg.what = FALSE;
    			handler.sendMessage(msg);
    		}
		}
	};
	/**
	 * Deletes the address named in params, reporting under TRUE_DEL or FALSE the same way as the
	 * load.
	 */
	Runnable runnable_del = new Runnable() {
		

		@Override
		public void run() {
			HashMap<String, Object> result = AddressControl.Del_Address(params);
			Message msg = handler.obtainMessage();
			if(result != null){
    			msg.what = TRUE_DEL;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}else{
    			msg.what = FALSE;
    			handler.sendMessage(msg);
    		}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;
		case R.id.btn_save:
			String true_name = ((TextView)findViewById(R.id.editText_name)).getText().toString();
			// Checked before the tags are read, because the city and area tags are only set once
			// an area is chosen in the dialog or loaded in edit mode; before that getTag returns
			// null.
			if(((TextView)findViewById(R.id.textView_area_content)).getText().toString().equals("")){
				Toast.makeText(this, "请选择区域！", Toast.LENGTH_SHORT).show();
				break;
			}
			String city_id = ((TextView)findViewById(R.id.textView_area_content)).getTag(R.id.tag_city_dialog).toString();
			String area_id = ((TextView)findViewById(R.id.textView_area_content)).getTag(R.id.tag_area_dialog).toString();
			String area_info = ((TextView)findViewById(R.id.textView_area_content)).getText().toString();
			String address = ((TextView)findViewById(R.id.editText_address_info)).getText().toString();
			String tel_phone = ((TextView)findViewById(R.id.editText_phone)).getText().toString();
			String mob_phone = ((TextView)findViewById(R.id.editText_home_phone)).getText().toString();
			// Checks run in order name, area, address, phone, and the first empty field stops the
			// save; only one phone field is required, so an empty tel_phone with mob_phone "123"
			// passes.
			if(true_name!=null&&true_name.equals("")){
				Toast.makeText(this, "请填写姓名！", Toast.LENGTH_SHORT).show();
				break;
			}else if (area_info!=null&&area_info.equals("")) {
				Toast.makeText(this, "请选择区域！", Toast.LENGTH_SHORT).show();
				break;
			} else if (address != null&&address.equals("")) {
				Toast.makeText(this, "请填写地址信息！", Toast.LENGTH_SHORT).show();
				break;
			} else if (tel_phone!=null&&tel_phone.equals("")&& mob_phone!=null&&mob_phone.equals("")){
				Toast.makeText(this, "请填写手机号或座机号码！", Toast.LENGTH_SHORT).show();
				break;
			}
			// The checkbox state becomes 1 or 0 and is sent as the string "1" or "0".
			if(chDefault.isChecked()){
				is_default = 1;
			}else if(!chDefault.isChecked()){
				is_default = 0;
			}
			if(action.equals("add")){
				params.clear();
				params.put("key", loginkey);
				params.put("true_name", true_name);
				params.put("city_id", city_id);
				params.put("area_id", area_id);
				params.put("area_info", area_info);
				params.put("address", address);
				params.put("tel_phone", tel_phone);
				params.put("is_default","" + is_default);//是否设为默认地址
				params.put("mob_phone", mob_phone);
				startAnim();
				new Thread(runnable).start();
			}else{
				params.clear();
				params.put("key", loginkey);
				params.put("true_name", true_name);
				params.put("city_id", city_id);
				params.put("area_id", area_id);
				params.put("area_info", area_info);
				params.put("address", address);
				params.put("tel_phone", tel_phone);
				params.put("mob_phone", mob_phone);
				params.put("address_id", address_id);
				params.put("is_default","" + is_default);//是否设为默认地址
				startAnim();
				new Thread(runnable_edit).start();
			}
			break;
		// Deletes the address whose id came in the intent; it is sent immediately, without a
		// confirm step.
		case R.id.txt_delete:
			params.clear();
			params.put("key", loginkey);
			params.put("address_id", address_id);
			startAnim();
			new Thread(runnable_del).start();
			break;
		case R.id.textView_area_content:
			// The dialog gets the login key, and its result stores the chosen ids as tags on the
			// area TextView; the save branch reads them back from there.
			AreaDialog ad = new AreaDialog(MyAddress_Edit_Activity.this, R.style.AreaDialog, R.layout.dialog_area,loginkey);
			ad.setOnResultListener(new AreaDialog.OnResultListener() {
				@Override
				public void onResult(String citylId, String areaId, String areaInfo) {
					final TextView tv = (TextView)findViewById(R.id.textView_area_content);
					tv.setText(areaInfo);
					tv.setTag(R.id.tag_city_dialog, citylId);
					tv.setTag(R.id.tag_area_dialog, areaId);
				}
			});
			ad.show();
			break;
		// Tapping anywhere on the row flips the checkbox; the break after unchecking stops the
		// second test from checking it again.
		case R.id.ll_checkbox:
			if (chDefault.isChecked()) {
				chDefault.setChecked(false);
				break;
			}
			if (!chDefault.isChecked()) {
				chDefault.setChecked(true);
				break;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds a new address from params, reporting under TRUE or FALSE.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> result = AddressControl.Add_Address(params);
			Message msg = handler.obtainMessage();
			if(result != null){
    			msg.what = TRUE;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}else{
    			msg.what = FALSE;
    			handler.sendMessage(msg);
    		}
		}
	};
	
	/**
	 * Saves changes to an existing address, reporting under TRUE_EDIT or FALSE.
	 */
	Runnable runnable_edit = new Runnable() {
		
		@Override
		public void run() {
			HashMap<String, Object> result = AddressControl.Edit_Address(params);
			Message msg = handler.obtainMessage();
			if(result != null){
    			msg.what = TRUE_EDIT;
    			msg.obj = result;
    			handler.sendMessage(msg);
    		}else{
    			msg.what = FALSE;
    			handler.sendMessage(msg);
    		}
		}
	};
	/**
	 * Creates the loading dialog once and reuses it; it must run before any Runnable starts, since
	 * handleMessage calls closeDialog on it without a null check.
	 */
	private void startAnim() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
    }

    /**
     * 1 or 0; set from the checkbox on save and from the loaded record in edit mode.
     */
    private int is_default = 0;
	/**
	 * Every reply map carries a Boolean "result"; when it is false the "error" text is shown and
	 * the map is posted on the EventBus as a Keyresult.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE://操作成功
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String, Object> result1 = (HashMap) msg.obj;
			if ((Boolean) result1.get("result")) {
				Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(this, result1.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result1, this));
			}
			break;
		case TRUE_EDIT:
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String, Object> result3 = (HashMap) msg.obj;
			if ((Boolean) result3.get("result")) {
				Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(this, result3.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result3, this));
			}
			break;
		case TRUE_INFO://返回一条地址信息
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String, Object> result2 = (HashMap) msg.obj;
			if ((Boolean) result2.get("result")) {
				// optString yields "" and optInt yields 0 for missing keys, so a record without
				// is_default loads with the checkbox unchecked.
				JSONObject jsonObject = (JSONObject) result2.get("JSON");
				final String city_id = jsonObject.optString("city_id");
				final String area_id = jsonObject.optString("area_id");
				final String address = jsonObject.optString("address");
				final String address_id = jsonObject.optString("address_id");
				final String true_name = jsonObject.optString("true_name");
				is_default = jsonObject.optInt("is_default");
				chDefault.setChecked(is_default == 1);
				final String mob_phone = jsonObject.optString("mob_phone");
				final String tel_phone = jsonObject.optString("tel_phone");
				// tel_phone goes to editText_phone and mob_phone to editText_home_phone, the same
				// pairing the save branch reads back, so values survive a load-then-save
				// unchanged.
				final String area_info = jsonObject.optString("area_info");
				jsonObject.optString("member_id");
				((TextView)findViewById(R.id.editText_name)).setText(true_name);
				((TextView)findViewById(R.id.textView_area_content)).setTag(R.id.tag_id, address_id);
				((TextView)findViewById(R.id.textView_area_content)).setTag(R.id.tag_city_dialog, city_id);
				((TextView)findViewById(R.id.textView_area_content)).setTag(R.id.tag_area_dialog, area_id);
				((TextView)findViewById(R.id.textView_area_content)).setText(area_info);
				((TextView)findViewById(R.id.editText_address_info)).setText(address);
				((TextView)findViewById(R.id.editText_phone)).setText(tel_phone);
				((TextView)findViewById(R.id.editText_home_phone)).setText(mob_phone);
			}else {
				Toast.makeText(this, result2.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result2, this));
			}
			break;
		case TRUE_DEL:
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String, Object> result4 = (HashMap) msg.obj;
			if ((Boolean) result4.get("result")) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(this, result4.get("error").toString(), Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(result4, this));
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常！", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		// Runs for every message code, including FALSE and unknown ones, so the spinner never
		// stays open after a reply.
		loadingDialog.closeDialog();
		return false;
	}

}
