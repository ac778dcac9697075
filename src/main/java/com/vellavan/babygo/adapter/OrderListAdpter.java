/*
 * Shows the goods of one order, one row per map from listItem, in the item_list_order_goods
 * layout. A ViewHolder is created once per inflated row and kept in the view's tag. Recycled rows
 * therefore skip the findViewById lookups and are only refilled with name, count, price, rec id
 * and a cached image.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * desc:订单详情自定义适配器
 */

public class OrderListAdpter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> listItem;

    public OrderListAdpter(Context context, ArrayList<HashMap<String, Object>> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int i) {
        return listItem != null ? listItem.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_order_goods, null);
            holder = new ViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.imageView_goods_img);
            holder.name = (TextView) view.findViewById(R.id.textView_goods_name);
            holder.price = (TextView) view.findViewById(R.id.textView_goods_price_content);
            holder.num = (TextView) view.findViewById(R.id.textView_goods_count_content);
            holder.recid = (TextView) view.findViewById(R.id.txt_recid);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each map needs goods_name, goods_num, goods_price, rec_id and goods_image; a missing key
        // throws on toString, and values are shown exactly as their text.
        holder.name.setText(listItem.get(i).get("goods_name").toString());
        holder.num.setText(listItem.get(i).get("goods_num").toString());
        holder.price.setText(listItem.get(i).get("goods_price").toString());
        holder.recid.setText(listItem.get(i).get("rec_id").toString());
        AQuery aq = new AQuery(context);
        // The image is cached in memory and on file and targeted at 200 pixels wide;
        // R.drawable.icon is shown when it cannot be loaded.
        aq.id(view.findViewById(R.id.imageView_goods_img)).image(listItem.get(i).get("goods_image").toString(), true, true, 200, R.drawable.icon);

        return view;
    }

    /**
     * Holds the row's view references; it is built only when a row is inflated and read back from
     * the tag when the row is reused.
     */
    public class ViewHolder {
        TextView name, price, num, recid;
        ImageView image;
    }
}
