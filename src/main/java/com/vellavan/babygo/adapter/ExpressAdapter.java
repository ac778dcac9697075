/*
 * Shows tracking entries newest first by reading the list from its end, with the usual view-holder
 * reuse. The top row is drawn larger in highlight colors and every other row plain, and both
 * styles are set on every bind.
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

public class ExpressAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> listItem;
	public ExpressAdapter(Context contexts, ArrayList<HashMap<String, Object>> listItems) {
		context = contexts;
		listItem = listItems;
	}
	@Override
	public int getCount() {
		// The list must be non-null; getItem checks for null but this method does not.
		return listItem.size();// 返回数组的长度
	}

	// 这个方法返回一个跟我们的数据绑定的对象，说白了这个或许就是我得集合中的一个变量
	@Override
	public Object getItem(int position) {
		return listItem != null ? listItem.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			// A reused row carries the ViewHolder stored as its tag when it was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_express, null);
			viewHolder = new ViewHolder();
			viewHolder.context = (TextView) convertView.findViewById(R.id.txt_context);//货物描述
			viewHolder.ftime = (TextView) convertView.findViewById(R.id.txt_ftime);// 时间
			convertView.setTag(viewHolder);
		}
		//倒序排列
		viewHolder.context.setText(listItem.get(listItem.size()-position-1).get("context").toString());
		// Example: with 5 entries, position 0 reads index 4 and position 4 reads index 0.
		viewHolder.ftime.setText(listItem.get(listItem.size() - position - 1).get("ftime").toString());

		// Only the top row, which is the last list entry, gets the highlight colors and larger
		// text; a reused row gets the plain ones back.
		if(position == 0){
			viewHolder.ftime.setTextColor(convertView.getResources().getColor(R.color.price));
			viewHolder.context.setTextColor(convertView.getResources().getColor(R.color.textcolor_blue));
			// The single-argument setTextSize uses scaled pixels, giving 16 and 18 sp for the top
			// row against 12 and 14 sp for the rest.
			viewHolder.ftime.setTextSize(16);
			viewHolder.context.setTextSize(18);
		}else{
			viewHolder.ftime.setTextColor(convertView.getResources().getColor(R.color.text3));
			viewHolder.context.setTextColor(convertView.getResources().getColor(R.color.text2));
			viewHolder.ftime.setTextSize(12);
			viewHolder.context.setTextSize(14);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView context;// 货物描述
		TextView time;// 时间
		TextView ftime;// 时间
	}

}
