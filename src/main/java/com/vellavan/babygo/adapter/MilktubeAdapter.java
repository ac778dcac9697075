/*
 * Binds goods to rows showing a picture, a name, a struck-through market price and the current
 * price. The picture is fetched with Volley's ImageLoader into a ScaleImageView, and the holder
 * keeps the request so a reused row drops the earlier one; the text goes through AQuery. updata
 * swaps in a new list and add appends to the current one, and both redraw the view.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.androidquery.AQuery;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.VolleyTool;
import com.vellavan.babygo.view.ScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MilktubeAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> listItem;//定义数组:动态数组
	Context context;//对应的Activity
	/**
	 * Attached to each picture; the picture's tag holds its position, which the listener can use
	 * to find the clicked goods.
	 */
	private View.OnClickListener onClickListener;
	/*定义构造函数传入一个：上下文Context或者说Activity、数据和点击监听*/
	public MilktubeAdapter(Context context, ArrayList<HashMap<String, Object>> data, 
			View.OnClickListener onClickListener){
		 listItem = data;
		 this.context = context;
		 this.onClickListener = onClickListener;
	}
	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			convertView = inflater.inflate(R.layout.miketubeitem, null);//取得项布局
			holder = new ViewHolder();	
			holder.img = (ScaleImageView) convertView.findViewById(R.id.goods_pic);

			convertView.setTag(holder);//使用holder绑定项布局
		}else{
			holder = (ViewHolder) convertView.getTag();//取得Holder对象
		}
		String goods_image_url = listItem.get(position).get("goods_image").toString();
		// defaultImg must be an integer string; it is parsed here but the picture uses
		// R.drawable.icon for both loading and error.
		int defaultImg = Integer.parseInt(listItem.get(position).get("defaultImg").toString());
		AQuery aq = new AQuery(context);
		// The tag is set on every bind, so a reused picture reports its current position to the
		// click listener.
		holder.img.setTag(position);
		holder.img.setOnClickListener(onClickListener);
		holder.img.setImageWidth(200);
		holder.img.setImageHeight(200);

		// The listener shows R.drawable.icon while loading and again on error.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
				R.drawable.icon, R.drawable.icon);

		// A reused view drops the request of the item it showed before, so a late picture of that
		// item cannot replace this one.
		ImageLoader.ImageContainer last = holder.imageContainer;
		holder.imageContainer = VolleyTool.getInstance(context).getmImageLoader().get(goods_image_url,
				listener);
		if (last != null) last.cancelRequest();
		aq.id(convertView.findViewById(R.id.goodsname)).text(listItem.get(position).get("goods_name").toString());
		aq.id(convertView.findViewById(R.id.goodsprice)).text("￥"+listItem.get(position).get("goods_marketprice").toString());
		aq.id(convertView.findViewById(R.id.goodsprice1)).text("￥"+listItem.get(position).get("goods_price").toString());
		TextView t = (TextView) convertView.findViewById(R.id.goodsprice);
        // setFlags replaces the paint's flags with the strike-through flag alone.
        t.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		return convertView;
	}
	
	@Override
	public int getCount() {
		//返回需要显示的列表项的数量
		return listItem.size();
	}
	/**
	 * Returns the position itself as an Integer, not the goods map.
	 */
	@Override
	public Object getItem(int arg0) {
		//返回索引本身
		return arg0;
	}
	@Override
	public long getItemId(int arg0) {
		//返回指定索引对应的数据项ID
		return arg0;
	}

	/**
	 * Stores the caller's list object itself, so later changes the caller makes to it show up on
	 * the next redraw.
	 */
	public void updata(ArrayList<HashMap<String, Object>> listItem){
		this.listItem = listItem;
		notifyDataSetChanged();
	}
	/**
	 * Appends into the current list, which is the object given to the constructor or updata, so
	 * the caller's list grows too.
	 */
	public void add(ArrayList<HashMap<String, Object>> listItem){
		for(HashMap<String, Object> hashMap : listItem){
			this.listItem.add(hashMap);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ScaleImageView img;//展示图像		
		public ImageLoader.ImageContainer imageContainer;//这一行当前的图片请求
		public TextView goodsname;//商品名称
		public LinearLayout lin; }
}
