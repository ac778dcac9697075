/*
 * Lists the goods of an order in the senddetailitem layout and adds a return button to each row.
 * The button's look depends on the adapter-wide order state and on each item's extend_refund
 * value. Pressing the button does nothing itself: it posts a message with code 202 and the row
 * position to the handler passed in, which owns the follow-up. Rows reuse a ViewHolder stored in
 * the view's tag.
 */
package com.vellavan.babygo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * desc:待发货，待付款，退款中，自定义适配器
 */
public class OrderStateSendAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Value put in msg.what when a row's return button is pressed, so the handler can tell this
     * message apart.
     */
    private final int TRUE_R = 202;
    /**
     * Order state label fixed for the adapter's whole life, so every row makes the same visibility
     * choice for the return button.
     */
    private String state;
    private Handler handler;
    public OrderStateSendAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, String state, Handler handler) {
        this.context = context;
        this.listItem = listItem;
        this.state = state;
        this.handler = handler;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.senddetailitem, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.imageView_goods_img);
            holder.name = (TextView) view.findViewById(R.id.textView_goods_name);
            holder.price = (TextView) view.findViewById(R.id.textView_goods_price_content);
            holder.num = (TextView) view.findViewById(R.id.textView_goods_count_content);
            holder.recid = (TextView) view.findViewById(R.id.txt_recid);
            holder.returnbtn = (Button) view.findViewById(R.id.button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(listItem.get(i).get("goods_name").toString());
        holder.num.setText(listItem.get(i).get("goods_num").toString());
        holder.price.setText(listItem.get(i).get("goods_price").toString());
        holder.recid.setText(listItem.get(i).get("rec_id").toString());
        String extend_refund = listItem.get(i).get("extend_refund").toString();
        // The button is hidden for the awaiting-payment, awaiting-shipment and cancelled labels.
        // Since state is the same for all rows, a reused row never needs the button shown again.
        if (state.equals("待付款") || state.equals("待发货")||state.equals("已取消")) {
            holder.returnbtn.setVisibility(View.GONE);
        }
        // extend_refund is compared as text. Any value other than the literal "[]" marks the item
        // as already refunding and disables the button; a reused row of an item without a refund
        // gets the return button back.
        if (!extend_refund.equals("[]")) {
            holder.returnbtn.setText("退货退款中");
            holder.returnbtn.setEnabled(false);
        } else {
            holder.returnbtn.setText("退货");
            holder.returnbtn.setEnabled(true);
        }
        // A new listener is attached on every bind, so a recycled row reports the position i it
        // currently shows, not the one it was first built for.
        holder.returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                Bundle data = new Bundle();
                // Only the row position is sent, so the receiver has to index the same list, in
                // the same order, that this adapter shows.
                data.putInt("position",i);
                msg.setData(data);
                msg.what = TRUE_R;
                handler.sendMessage(msg);
            }
        });
        AQuery aq = new AQuery(context);
        // The goods image is cached in memory and on file and targeted at 200 pixels wide, with
        // R.drawable.icon as the fallback.
        aq.id(view.findViewById(R.id.imageView_goods_img)).image(listItem.get(i).get("goods_image").toString(), true, true, 200, R.drawable.icon);
        return view;
    }

    /**
     * View references for one row, created when the row is inflated and fetched from the tag on
     * reuse.
     */
    public class ViewHolder {
        TextView name, price, num, recid;
        ImageView image;
        Button returnbtn;
    }
}
