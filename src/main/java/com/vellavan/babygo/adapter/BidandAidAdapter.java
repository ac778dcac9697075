/*
 * Adapts a list of maps holding "brand_name" and "brand_id" to rows of bidandaiditem. The name
 * goes into the visible text view and the id into txt_aidorbidid, so a click handler can read the
 * id back from the row view.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 筛选下拉列表（品牌、产地、段数…）：每行显示 brand_name，隐藏的 txt_aidorbidid 存 brand_id，
 * 点击时由 MilktubeActivity / DiaperActivity 从行里读出。
 */
public class BidandAidAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> listItem;

	public BidandAidAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) {
		this.context = context;
		this.listItem = listItem;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the items carry no separate stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled one; both texts are set on every
			// call, so a reused row never keeps old values. A missing key throws, because toString
			// is called on each value.
			convertView = LayoutInflater.from(context).inflate(R.layout.bidandaiditem, null);
		}
		((TextView) convertView.findViewById(R.id.txt_aidorbidname)).setText(listItem.get(position).get("brand_name").toString());
		((TextView) convertView.findViewById(R.id.txt_aidorbidid)).setText(listItem.get(position).get("brand_id").toString());
		return convertView;
	}
}
