/*
 * Binds cart rows from maps holding goods_isselect, goods_name, goods_price, goods_image_url,
 * goods_num and an optional isEdit flag. The click and check handlers come from the caller, so
 * this adapter only tags views with the row position and forwards events. The row view, checkbox,
 * name and both quantity buttons share that one position tag. A handler given any of them can
 * therefore find the whole row and its map in the public listItem.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车列表（item_shoppingcar）。行、勾选框、商品名、减(bt01)、加(bt02) 都以行号为 tag，
 * 点击和勾选交给 MyShoppingCar_Activity：它用 findViewWithTag(行号) 找回整行。
 * 行里的 isEdit 为 true 时显示数量加减框，否则显示“x 数量”。
 */
public class ShoppingCarListAdapter extends BaseAdapter {
	private Context context;
	public ArrayList<HashMap<String, Object>> listItem;
	private View.OnClickListener onClickListener;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	public ShoppingCarListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem,
			View.OnClickListener onClickListener, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		this.context = context;
		this.listItem = listItem;
		this.onClickListener = onClickListener;
		this.onCheckedChangeListener = onCheckedChangeListener;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shoppingcar, null);
		}
		HashMap<String, Object> map = listItem.get(position);
		// The tag is set again on every bind because a recycled row may now show a different
		// position.
		convertView.setTag(position);

		// 先去掉监听再恢复勾选状态，重画时不会再次改动总价
		CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox__item_collect);
		box.setOnCheckedChangeListener(null);
		box.setTag(position);
		// goods_isselect must be a non-null Boolean, or unboxing throws.
		box.setChecked((Boolean) map.get("goods_isselect"));
		box.setOnCheckedChangeListener(onCheckedChangeListener);

		TextView name = (TextView) convertView.findViewById(R.id.textView_item_name_collect);
		name.setText(map.get("goods_name").toString());
		name.setTag(position);
		name.setOnClickListener(onClickListener);

		((TextView) convertView.findViewById(R.id.textView_item_price_collect)).setText("￥" + map.get("goods_price"));
		// AQuery loads the image with memory and file caching at a target width of 200, and falls
		// back to the icon drawable.
		new AQuery(context).id(convertView.findViewById(R.id.imageView_item_collect)).image(map.get("goods_image_url").toString(), true, true, 200, R.drawable.icon);

		MyEditText count = (MyEditText) convertView.findViewById(R.id.myEditText_count_collect);
		// Both the editor and the "x" label show goods_num; isEdit decides which one is visible.
		count.setCount(map.get("goods_num").toString());
		View minus = count.findViewById(R.id.bt01);
		minus.setTag(position);
		minus.setOnClickListener(onClickListener);
		View add = count.findViewById(R.id.bt02);
		add.setTag(position);
		add.setOnClickListener(onClickListener);

		TextView num = (TextView) convertView.findViewById(R.id.text_count_collect);
		num.setText("x" + map.get("goods_num"));
		// Comparing with Boolean.TRUE treats a missing or null isEdit as not editing.
		boolean isEdit = Boolean.TRUE.equals(map.get("isEdit"));
		count.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		num.setVisibility(isEdit ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
