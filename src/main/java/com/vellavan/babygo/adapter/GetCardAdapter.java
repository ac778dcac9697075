/*
 * Lists ID entries, each row showing the values stored under id_number, names and id. Rows are
 * reused through a ViewHolder kept as each view's tag.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCardAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> listItem;
	private final int TURE_C = 202;
	private final int TURE_D = 205;
	private Handler handler;
	
	public GetCardAdapter(Context contexts, ArrayList<HashMap<String, Object>> listItems,Handler handler) {
		context = contexts;
		listItem = listItems;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The list must be non-null; only getItem guards against null.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated only when none is offered for reuse; its three TextViews are
		// looked up once and kept in the holder.
		if (convertView == null) 
		
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.cardiditem, null);
			holder = new ViewHolder();

			holder.textcardnumber = (TextView) convertView.findViewById(R.id.txt_cardnumber);  		//证件号
			
			holder.textcardname = (TextView) convertView.findViewById(R.id.txt_cardname);  	//姓名
			
			holder.textcardid = (TextView) convertView.findViewById(R.id.txt_cardid);  	//编号

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Each key must be present, since a missing one makes toString throw a
		// NullPointerException.
		holder.textcardnumber.setText(listItem.get(position).get("id_number").toString());
		holder.textcardname.setText(listItem.get(position).get("names").toString());
		holder.textcardid.setText(listItem.get(position).get("id").toString());
				
		return convertView;
	}

	public class ViewHolder {
		  

		
		TextView textcardnumber;

		TextView textcardname;
		
		TextView textcardid;
	

		
	}
}
