/*
 * Lists the user's delivery addresses and returns the one tapped to the caller. The list is loaded
 * by AddressControl.MyAddressList on a worker thread, started in onCreate and again in every
 * onResume, with a loading dialog shown meanwhile. handleMessage swaps in the new list and a new
 * adapter, switches between the empty and non-empty layouts, and closes the dialog. Tapping a row
 * returns area_id, city_id and json with result code 1 and finishes; the add button opens
 * MyAddressActivity.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.AddressControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择配送地址
 * 
 */
public class ChooseAddressActivity extends Activity implements OnClickListener,
		Callback {
	/**
	 * Static, so it is shared by all instances and reassigned on each onCreate.
	 */
	public static MyApplication app;
	protected LoadingDialog loadingDialog;
	private ListView listview;
	private Map<String, String> params = new HashMap<String, String>();
	private final int TRUE = 200;
	private final int FALSE = 404;
	private Handler handler;
	/**
	 * Replaced, not updated, on each successful load, and the adapter is rebuilt around the new
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_address);
		app = (MyApplication) this.getApplication();

		handler = new Handler(this);
		initview();
		startAnim();
		params.clear();
		params.put("key", app.getPreferences().getString("userkey", ""));

		new Thread(runnable).start();

	}

	private void initview() {
		findViewById(R.id.btn_headerleft).setOnClickListener(this);
		findViewById(R.id.btn_address).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listView_address);
		adapter = new ListAdapter(this, listItem, this);

		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_headerleft:
			finish();
			break;

		case R.id.btn_address:
			// 添加地址
			Intent intent = new Intent(ChooseAddressActivity.this,
					MyAddressActivity.class);
			startActivity(intent);
			break;

		// The tag is the row position set in getView. Values are read from the current adapter's
		// list, which the local listItem here stands for instead of the field.
		case R.id.btn_relative:
			// 相对布局的点击事件
			int position = (Integer) v.getTag();
			Intent intent2 = new Intent();
			ArrayList<HashMap<String, Object>> listItem = adapter.listItem;
			intent2.putExtra("area_id", listItem.get(position).get("area_id")
					.toString());
			intent2.putExtra("city_id", listItem.get(position).get("city_id")
					.toString());
			intent2.putExtra("json", listItem.get(position).get("json")
					.toString());
			// Result code 1 hands the chosen address's area_id, city_id and json back to the
			// activity that started this one.
			this.setResult(1, intent2);
			finish();
			break;

		default:
			break;
		}

	}

	// 加载正在加载动画
	private void startAnim() {
		// The dialog is created once and reused, so repeated loads show the same instance.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, Object> map = AddressControl.MyAddressList(params);
			Message msg = handler.obtainMessage();
			if (map != null) {
				// 成功
				msg.what = TRUE;
				msg.obj = map;
				handler.sendMessage(msg);
			} else {
				// 失败
				msg.what = FALSE;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Binds each address map to an item_address row, using the activity as the click listener for
	 * every row.
	 */
	class ListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private OnClickListener onClickListener;
		public ArrayList<HashMap<String, Object>> listItem;
		private Context context;

		public ListAdapter(Context context,
				ArrayList<HashMap<String, Object>> list, OnClickListener listener) {
			layoutInflater = LayoutInflater.from(context);
			onClickListener = listener;
			this.context = context;
			listItem = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return listItem == null ? 0 : listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem == null ? null : listItem.get(position);
		}

		public void setData(ArrayList<HashMap<String, Object>> list) {
			// Empties the current list object before swapping in the new one, so anything else
			// holding that same list sees it emptied.
			listItem.clear();
			listItem = null;
			listItem = list;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {

			return 1;
		}

		@Override
		public int getItemViewType(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and every value below is bound again on each
			// call.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_address,
						null);
			}
			// The row stores its map, and btn_relative stores its position, which onClick reads
			// back.
			convertView.setTag(listItem.get(position));

			RelativeLayout btn_relative = (RelativeLayout) convertView
					.findViewById(R.id.btn_relative);
			btn_relative.setTag(position);
			btn_relative.setOnClickListener(onClickListener);

			AQuery aq = new AQuery(context);

			aq.id(convertView.findViewById(R.id.txt_username)).text(
					listItem.get(position).get("true_name").toString());

			aq.id(convertView.findViewById(R.id.txt_phone)).text(
					listItem.get(position).get("tel_phone").toString());
			// Joins area_info and address with no separator.
			aq.id(convertView.findViewById(R.id.txt_address)).text(
					listItem.get(position).get("area_info")
							+ ""
							+ listItem.get(position).get("address").toString());
			// An is_default value of "1" gets the address_pre background, and any other value gets
			// address_nor.
			if (listItem.get(position).get("is_default").equals("1")) {

				aq.id(convertView.findViewById(R.id.img_address))
						.background(R.drawable.address_pre);
			} else {
				aq.id(convertView.findViewById(R.id.img_address))
						.background(R.drawable.address_nor);
			}
			return convertView;
		}

		public class ViewHolder {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		startAnim();
		// Reloading on resume makes addresses added in MyAddressActivity show up on return.
		params.clear();
		params.put("key", app.getPreferences().getString("userkey", ""));
		new Thread(runnable).start();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case TRUE:
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			Boolean result = (Boolean) map.get("result");
			if (result) {
				// ---------成功
				listItem.clear();
				listItem = (ArrayList<HashMap<String, Object>>) map
						.get("arraylist");
				adapter = new ListAdapter(this, listItem, this);
				listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// An empty list shows the ll_address_null layout and hides the list layout.
				if (listItem.size() > 0) {
					findViewById(R.id.ll_address_null).setVisibility(View.GONE);
					findViewById(R.id.ll_address_notnull).setVisibility(
							View.VISIBLE);
				} else {
					findViewById(R.id.ll_address_null).setVisibility(
							View.VISIBLE);
					findViewById(R.id.ll_address_notnull).setVisibility(
							View.GONE);
				}
			} else {
				// 失败
				Toast.makeText(this, map.get("error").toString(),
						Toast.LENGTH_SHORT).show();
				EventBus.getDefault().post(new Keyresult(map, this));
			}
			break;
		case FALSE:
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			break;
		}
		// Runs for every message, success or failure, so each load closes the dialog that
		// startAnim showed.
		loadingDialog.closeDialog();
		return false;
	}
}
