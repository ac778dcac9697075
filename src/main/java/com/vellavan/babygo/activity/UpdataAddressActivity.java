/*
 * Lets the user pick a province, city and district from three wheels whose lists come from the
 * server, and hands back the chosen ids and names. onCreate asks for the top level. Each reply
 * fills its wheel, and replies for levels 0 and 1 also ask for the next level using the first
 * entry, so the wheels cascade to defaults. Picking on a wheel asks again from that level, and seq
 * with asked drops replies that are out of date. Once the deepest level that exists has loaded,
 * back or the header button returns the choice with result code 6; otherwise the screen closes
 * with no result.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vellavan.babygo.Control.AddressControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Three-level area picker. Each level's list is fetched only after a choice in the level above.
 * index says which level the next request asks for; its reply fills that level.
 */
public class UpdataAddressActivity extends Activity implements Handler.Callback {

	private EditText edit;
	private MyApplication app;
	private HashMap<String, String> params;
	private String loginkey;
	private WheelView viewProvince,viewCity,viewRegion;
	private Handler handler;
	/**
	 * idN and dataN are parallel lists for level N, holding the area id and the shown name at the
	 * same position.
	 */
	private List<String> id0,data0,id1,data1,id2,data2;
	private final int TRUE = 200;
	private final int FALSE = 404;
	/**
	 * Must hold the level being asked for before runnable is called, because runnable captures it.
	 */
	private int index=0;
	/**
	 * Numbers the requests. asked[level] is the number of the last request whose reply may still
	 * fill that level: a request for a level also outdates what is pending for the levels below.
	 */
	private int seq=0;
	private int[] asked=new int[3];
	/**
	 * True only when the lowest level that exists has loaded; each new pick resets it, so leaving
	 * during a load returns nothing.
	 */
	private Boolean isShow=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_address);
		handler=new Handler(this);
		app = (MyApplication)getApplication();
		params=new HashMap<String, String>();
		loginkey=app.getPreferences().getString("userkey", "");
		initview();
		params.put("key", loginkey);
		params.put("area_id", "");
		// An empty area_id asks for the top level, and index is still 0 at this point.
		new Thread(runnable(new HashMap<String, String>(params))).start();
	}
	private void initview() {
		edit=(EditText)findViewById(R.id.edit_address);
		viewProvince = (WheelView)findViewById(R.id.province);
		viewCity = (WheelView)findViewById(R.id.city);
		viewRegion = (WheelView)findViewById(R.id.region);
		viewProvince.setSeletion(0);
		viewCity.setSeletion(0);
		viewRegion.setSeletion(0);
		viewProvince.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The district wheel is emptied because its list belongs to the previous province.
				List<String> data = new ArrayList<String>();
				viewRegion.setItems(data);
				viewCity.setSeletion(0);
				index=1;
				isShow=false;
				params.clear();
				params.put("key", loginkey);
				// The wheel's index is one above the list position: a selectedIndex of 1 picks
				// id0.get(0).
				params.put("area_id", id0.get(selectedIndex-1));
				new Thread(runnable(new HashMap<String, String>(params))).start();
			}
		});
		
		viewCity.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int index, String item) {
				// The parameter index shadows the field, so the field is set through
				// UpdataAddressActivity.this while id1 is read with the parameter.
				viewRegion.setSeletion(0);
				
				UpdataAddressActivity.this.index=2;
				// With no cities loaded there is nothing to ask for, so no request starts and the
				// field stays at 2.
				if(id1.size()>0){
					isShow=false;
					params.clear();
					params.put("key", loginkey);
					params.put("area_id", id1.get(index-1));
					new Thread(runnable(new HashMap<String, String>(params))).start();
				}

			}
		});

		viewRegion.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int index, String item) {
				// The text is rebuilt only when districts exist; otherwise setWheelView has
				// already written province-city.
				if(id2.size()>0){
				edit.setText(viewProvince.getSeletedItem() + "-"
						+ viewCity.getSeletedItem() + "-"
						+ viewRegion.getSeletedItem());
				}
			}
		});
		findViewById(R.id.txt_header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isShow) {
							returnResult();
						} else {
							finish();
						}
					}
				});
	}
	/**
	 * The request for level index, with its own copy of params. The reply carries that level
	 * (arg1) and the request's number (arg2).
	 */
	Runnable runnable(final HashMap<String, String> params) {
		// Example: with seq at 2, a level-1 request gets n = 3 and sets asked[1] and asked[2] to
		// 3. A level-2 reply numbered 2 that is still in flight then fails the check in
		// handleMessage and is dropped.
		final int level = index, n = ++seq;
		for (int l = level; l < 3; l++) asked[l] = n;
		return new Runnable() {

			@Override
			public void run() {
				// params is the copy made by the caller, so later clears of the field do not
				// change a request that is already running.
				HashMap<String, Object> resultMap = AddressControl.MyAreaList(params);
				Message msg = handler.obtainMessage();
				msg.arg1 = level;
				msg.arg2 = n;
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
	}
	@SuppressWarnings({ "unchecked"})
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			// A later request for this level or one above has made this reply out of date.
			if (asked[msg.arg1] != msg.arg2) break;
			HashMap<String, Object> resultList = (HashMap<String, Object>) msg.obj;
			if ((Boolean) resultList.get("result")) {
				// The reply holds "id" and "data" as String arrays, which are copied into lists
				// for setData.
				String[] array=(String[]) resultList.get("id");
				List<String> id=new ArrayList<String>();
				for(int a=0;a<array.length;a++){
					id.add(array[a]);
				}
				String[] array_data=(String[]) resultList.get("data");
				List<String> data=new ArrayList<String>();
				for(int b=0;b<array_data.length;b++){
					data.add(array_data[b]);
				}
				setData(msg.arg1, id, data);
			} else {
				Toast.makeText(UpdataAddressActivity.this, resultList.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				// A server-side error closes the picker, while a network failure below only shows
				// a message and leaves the screen open.
				finish();
			}
			break;
		// Failures are not checked against asked, so even an outdated request can show this
		// message.
		case FALSE:
			Toast.makeText(UpdataAddressActivity.this, "网络异常",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}
	private void setData(int i, List<String> id, List<String> data) {
		// i is the level this reply belongs to, taken from msg.arg1.
		switch (i) {
		case 0 :
			this.id0=id;
			this.data0=data;
			index=1;
			params.clear();
			params.put("key", loginkey);
			// Chains to the cities of the first province, so the lower wheels have defaults before
			// the user picks.
			params.put("area_id", id0.get(0));
			new Thread(runnable(new HashMap<String, String>(params))).start();
			break;
		case 1 :
			this.id1=id;
			this.data1=data;
			if(id1.size()>0){
				index=2;
				params.clear();
				params.put("key", loginkey);
				params.put("area_id", id1.get(0));
				new Thread(runnable(new HashMap<String, String>(params))).start();
			}else{
			// Without cities the province alone is the full answer, so the choice can be returned.
			edit.setText(viewProvince.getSeletedItem());
			isShow=true;
			}
			break;
		case 2 :
			this.id2=id;
			this.data2=data;
			isShow=true;
			break;
		}
		// The chained request's reply is handled later on the main thread, so the wheel is filled
		// here before that reply arrives.
		setWheelView(i);
	}
	private void setWheelView(int i) {
		switch (i) {
		case 0 :
			viewProvince.setItems(data0);
			break;
		case 1 :
			viewCity.setItems(data1);
			break;
		case 2 :
			viewRegion.setItems(data2);
			if(id2.size()>0){
			edit.setText(viewProvince.getSeletedItem() + "-"
					+ viewCity.getSeletedItem() + "-"
					+ viewRegion.getSeletedItem());
			}else{
				edit.setText(viewProvince.getSeletedItem() + "-"
						+ viewCity.getSeletedItem());
			}
			break;
		}
		
	}
	/**
	 * Ids are taken at each wheel's getSeletedIndex. A missing level gives an empty city_id or
	 * area_id, and area_info joins the names that exist with spaces; for example, a province with
	 * no cities gives only the province name.
	 */
	public void returnResult(){
		Intent intent = new Intent(UpdataAddressActivity.this,
				PersonalCenterActivity.class);
		intent.putExtra("province_id", id0.get(viewProvince.getSeletedIndex()));
		if (id1.size() > 0) {
			intent.putExtra("city_id", id1.get(viewCity.getSeletedIndex()));
			if (id2.size() > 0) {
				intent.putExtra("area_id",
						id2.get(viewRegion.getSeletedIndex()));
				intent.putExtra(
						"area_info",
						viewProvince.getSeletedItem() + " "
								+ viewCity.getSeletedItem() + " "
								+ viewRegion.getSeletedItem());
			} else {
				intent.putExtra("area_id", "");
				intent.putExtra("area_info", viewProvince.getSeletedItem() + " "
						+ viewCity.getSeletedItem());
			}
		} else {
			intent.putExtra("city_id", "");
			intent.putExtra("area_id", "");
			intent.putExtra("area_info", viewProvince.getSeletedItem());
		}
		UpdataAddressActivity.this.setResult(6, intent);
		UpdataAddressActivity.this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isShow) {
				returnResult();
			} else {
				UpdataAddressActivity.this.finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
