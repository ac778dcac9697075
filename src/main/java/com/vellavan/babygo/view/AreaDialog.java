/*
 * Three cascading spinners for province, city and district. Each level is fetched on its own
 * thread from AddressControl.MyAreaList, using the dialog's key and the parent id, and the top
 * level starts from an empty parent. Replies reach the UI thread through the dialog's Handler.
 * There the asked array decides whether a reply is still current; a current reply fills its
 * spinner, clears the levels below it and requests the next level for its first item. OK reports
 * the selected city id, district id and space-joined names, and both buttons dismiss the dialog.
 */
package com.vellavan.babygo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.vellavan.babygo.Control.AddressControl;
import com.vellavan.babygo.R;

import java.util.HashMap;

/**
 * 省 → 市 → 区 三级地区选择对话框，数据逐级由 AddressControl.MyAreaList 取得。
 * 选中某级的一项后加载下一级（默认选第一项）。点确定回调
 * onResult(市 id, 区 id, "省 市 区")；没有下一级时对应 id 为 ""，名称只到有的那一级。
 */
public class AreaDialog extends Dialog implements Handler.Callback, AdapterView.OnItemSelectedListener, View.OnClickListener {

	public interface OnResultListener {
		void onResult(String cityId, String areaId, String areaInfo);
	}

	private int layout;
	private String key;
	private OnResultListener onResultListener;
	private Handler handler = new Handler(this);
	private Spinner[] spinners = new Spinner[3];
	/** 每一级的 id 与名称，下标对应 */
	private String[][] ids = {{}, {}, {}}, names = {{}, {}, {}};
	/** 每一级最近一次请求的上级 id，迟到的旧结果据此丢弃 */
	private String[] asked = new String[3];

	public AreaDialog(Context context, int theme, int layout, String key) {
		super(context, theme);
		this.layout = layout;
		this.key = key;
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		spinners[0] = (Spinner) findViewById(R.id.spinner_province_area_dialog);
		spinners[1] = (Spinner) findViewById(R.id.spinner_city_area_dialog);
		spinners[2] = (Spinner) findViewById(R.id.spinner_region_area_dialog);
		for (Spinner spinner : spinners) {
			spinner.setOnItemSelectedListener(this);
		}
		findViewById(R.id.button_ok_area_dialog).setOnClickListener(this);
		findViewById(R.id.button_cancle_area_dialog).setOnClickListener(this);
		load(0, "");
	}

	/** 在子线程里取 parentId 下的地区列表，结果交给 handleMessage 填入第 level 级 */
	private void load(final int level, final String parentId) {
		// Recorded before the thread starts so that handleMessage can recognise a reply meant for
		// an older parent.
		asked[level] = parentId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("key", key);
				params.put("area_id", parentId);
				HashMap<String, Object> result = AddressControl.MyAreaList(params);
				// The reply is tagged with its parent id for comparison with asked[level]; the
				// message's what carries the level.
				result.put("parent", parentId);
				handler.obtainMessage(level, result).sendToTarget();
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		int level = msg.what;
		HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
		// A stale reply is dropped. For example, if province A is picked and then B, the city
		// reply for A arrives after asked[1] became B's id and is ignored.
		if (!result.get("parent").equals(asked[level])) {
			return true;
		}
		if (!(Boolean) result.get("result")) {
			Toast.makeText(getContext(), result.get("error").toString(), Toast.LENGTH_SHORT).show();
			return true;
		}
		fill(level, (String[]) result.get("id"), (String[]) result.get("data"));
		// 下级先清空，再按本级第一项加载
		for (int l = level + 1; l < 3; l++) {
			// Setting asked to null makes any reply still in flight for these levels stale.
			fill(l, new String[0], new String[0]);
			asked[l] = null;
		}
		if (level < 2 && ids[level].length > 0) {
			// The cascade runs level by level: a province reply loads the cities of its first id,
			// and that reply loads the districts; level 2 ends the chain.
			load(level + 1, ids[level][0]);
		}
		return true;
	}

	private void fill(int level, String[] id, String[] data) {
		ids[level] = id;
		names[level] = data;
		spinners[level].setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, data));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		for (int level = 0; level < 2; level++) {
			// Only the province and city spinners trigger loads. A selection equal to the parent
			// already asked is skipped; this covers the spinner's automatic first-item selection
			// after fill, which the cascade has already requested.
			if (parent == spinners[level] && position < ids[level].length
					&& !ids[level][position].equals(asked[level + 1])) {
				load(level + 1, ids[level][position]);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok_area_dialog && onResultListener != null) {
			String[] picked = {"", "", ""};
			String info = "";
			for (int l = 0; l < 3; l++) {
				int p = spinners[l].getSelectedItemPosition();
				// A level with no items or no selection (position -1) adds an empty id and no
				// name. For example, a province without cities yields "", "" and only the province
				// name.
				if (p >= 0 && p < ids[l].length) {
					picked[l] = ids[l][p];
					info += (l > 0 ? " " : "") + names[l][p];
				}
			}
			// The province id is collected, but only the city and district ids are passed to the
			// listener.
			onResultListener.onResult(picked[1], picked[2], info);
		}
		dismiss();
	}
}
