/*
 * Lists ordered goods so each can be rated: a row shows the picture, name, quantity and unit
 * price, with a RatingBar and an EditText for the review. The first row built for a position is
 * cached in rows and returned from then on, so ratings and text stay with their goods, but later
 * changes to listItem at an already built position are not shown.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluateAdapter extends BaseAdapter {


	private Context context;
	private ArrayList<HashMap<String, Object>> listItem;
	/** 每个商品一行，滚出屏幕后再回来仍是同一行（打分和评价都在） */
	private HashMap<Integer, View> rows = new HashMap<Integer, View>();
	public EvaluateAdapter(Context contexts, ArrayList<HashMap<String, Object>> listItems) {
		context = contexts;
		listItem = listItems;
	}

	@Override
	public int getCount() {
		// The list must be non-null; unlike getItem, there is no null check here.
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
		ViewHolder holder;

		// Each position keeps the row made for it and convertView is never reused, so a rating or
		// text typed in one row stays there and never appears in another row through recycling.
		if (rows.containsKey(position)) return rows.get(position);
		holder = new ViewHolder();

		convertView = LayoutInflater.from(context).inflate(R.layout.item_list_evaluate, null);
		rows.put(position, convertView);

		holder.imageGoods = (ImageView) convertView.findViewById(R.id.image_goods);// 商品图片
		holder.txtGoodsname = (TextView) convertView.findViewById(R.id.txt_goodsname);// 商品名字
		holder.txtGoodsprice = (TextView) convertView.findViewById(R.id.txt_goodsprice);// 商品价格
		holder.txtGoodsnum = (TextView) convertView.findViewById(R.id.txt_goods_num);// 商品个数
		holder.ratGoodseva = (RatingBar)convertView.findViewById(R.id.ratingbarId1);// 评价星
		holder.editGoodseva = (EditText)convertView.findViewById(R.id.edit_evaluate);// 评价内容提示

		// The tag holds the position, not the ViewHolder, and the holder is not stored anywhere
		// after getView returns.
		convertView.setTag(position);
		AQuery aq = new AQuery(context);
		// AQuery caches in memory and on file, targets a width of 200 and falls back to
		// R.drawable.icon.
		aq.id(convertView.findViewById(R.id.image_goods)).image(listItem.get(position).get("goods_image").toString(), true, true, 200, R.drawable.icon);
		holder.txtGoodsname.setText(listItem.get(position).get("goods_name").toString());
		// Example: goods_num 2 shows "X 2"; the next line turns goods_price 9.9 into "单价：¥9.9".
		holder.txtGoodsnum.setText("X "+listItem.get(position).get("goods_num").toString());
		holder.txtGoodsprice.setText("单价：¥"+listItem.get(position).get("goods_price").toString());

		return convertView;
	}

	static class ViewHolder {
		// 订单商品信息
		ImageView imageGoods;
		TextView txtGoodsname;
		TextView txtGoodsprice;
		TextView txtGoodsnum;
		
		// 评价信息
		RatingBar ratGoodseva;
		EditText editGoodseva;
	}


}
