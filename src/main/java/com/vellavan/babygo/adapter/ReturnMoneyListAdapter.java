/*
 * Supplies the goods rows of one refund request to ReturnMoneyAdapter. That adapter uses it both
 * to fill its inner ListView and, with no convertView, to build rows just for measuring their
 * height. Rows use the item_list_order_goods layout and keep their views in a static ViewHolder
 * stored in the tag.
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
 * desc:退款列表下的商品自定义适配器
 */

public class ReturnMoneyListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> listItem;

    public ReturnMoneyListAdapter(Context context, ArrayList<HashMap<String, Object>> listItem) {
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
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A reused view already carries its holder in the tag, set when that view was inflated in
        // the branch below.
        if (v != null) {
            viewHolder = (ViewHolder) v.getTag();
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.item_list_order_goods, null);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) v.findViewById(R.id.imageView_goods_img);
            viewHolder.goodsname = (TextView) v.findViewById(R.id.textView_goods_name);
            viewHolder.goodsprice = (TextView) v.findViewById(R.id.textView_goods_price_content);
            viewHolder.goodsnum = (TextView) v.findViewById(R.id.textView_goods_count_content);
            v.setTag(viewHolder);
        }

        AQuery aq = new AQuery(context);
        // Unlike the order adapters, this list reads the image from goods_image_url; each map also
        // needs goods_name, goods_price and goods_num, since all four are turned to text.
        aq.id(v.findViewById(R.id.imageView_goods_img)).image(listItem.get(i).get("goods_image_url").toString(), true, true, 200, R.drawable.icon);
        viewHolder.goodsname.setText(listItem.get(i).get("goods_name").toString());
        viewHolder.goodsprice.setText(listItem.get(i).get("goods_price").toString());
        viewHolder.goodsnum.setText(listItem.get(i).get("goods_num").toString());
        return v;
    }

    /**
     * Static because it uses nothing from the adapter instance; it only caches the row's image and
     * three text views.
     */
    static class ViewHolder {
        ImageView image;
        TextView goodsname, goodsprice, goodsnum;

    }
}
