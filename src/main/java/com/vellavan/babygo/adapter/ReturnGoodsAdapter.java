/*
 * Renders refund and return requests in the returnitem layout. It turns each request's
 * seller_state, goods_state and refund_state codes into a status line and decides whether the
 * txt_cancel_order view and the fahuo view are shown. Three clickable views per row post messages
 * to the given handler, each carrying the request's refund_id: 202 from the cancel view, 205 from
 * txt_check_detail and 206 from fahuo. The list is never changed here; the handler decides what
 * each message does.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * desc:退货退款列表自定义适配器
 */

public class ReturnGoodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Values sent in msg.what: TURE_C from txt_cancel_order, TURE_D from txt_check_detail and
     * TURE_F from the fahuo view.
     */
    private final int TURE_C = 202;
    private final int TURE_D = 205;
    private final int TURE_F = 206;
    private Handler handler;

    public ReturnGoodsAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, Handler handler) {
        this.context = context;
        this.listItem = listItem;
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
            view = LayoutInflater.from(context).inflate(R.layout.returnitem, null);
            holder = new ViewHolder();

            // Lookups run only for a freshly inflated row; a reused row gets the same references
            // from its tag.
            holder.returntype = (TextView) view.findViewById(R.id.returntype);//申请类型
            holder.order_paysn = (TextView) view.findViewById(R.id.text_order_paysn);//订单编号
            holder.refundsn = (TextView) view.findViewById(R.id.txt_refundsn);//退款编号
            holder.sellerstatetext = (TextView) view.findViewById(R.id.txt_seller_state_text);
            holder.goodsname = (TextView) view.findViewById(R.id.txt_goodsname);//商品名称
            holder.goods_image = (ImageView) view.findViewById(R.id.return_image);
            holder.refund_id = (TextView) view.findViewById(R.id.txt_refund_ID);
            holder.fahuo = (TextView) view.findViewById(R.id.txt_fahuo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Each map needs order_paysn, refund_sn, goods_name, refund_type, seller_state, refund_id
        // and goods_image as non-null values, since each is turned to text.
        holder.order_paysn.setText("订单编号:"+listItem.get(i).get("order_paysn").toString());
        holder.refundsn.setText("退货单号:"+listItem.get(i).get("refund_sn").toString());

        holder.goodsname.setText(listItem.get(i).get("goods_name").toString());
        // refund_type "1" is shown as refund only; every other value, unknown ones included, is
        // shown as return and refund.
        if (listItem.get(i).get("refund_type").toString().equals("1"))
            holder.returntype.setText("申请类型:只退款");
        else holder.returntype.setText("申请类型:退货退款");
        // seller_state "1" is awaiting review. This is the only branch that shows the cancel view,
        // and it hides the fahuo view.
        if (listItem.get(i).get("seller_state").toString().equals("1")) {//待审核

            holder.sellerstatetext.setText("待审核");
            holder.fahuo.setVisibility(View.GONE);
            view.findViewById(R.id.txt_cancel_order).setVisibility(View.VISIBLE);
        } else if (listItem.get(i).get("seller_state").toString().equals("2")) {
            if (listItem.get(i).get("goods_state").equals("2")) {
                holder.sellerstatetext.setText("待收货");
                holder.fahuo.setVisibility(View.GONE);
                view.findViewById(R.id.txt_cancel_order).setVisibility(View.GONE);
            } else if(listItem.get(i).get("goods_state").equals("3")){//待收到
                holder.sellerstatetext.setText("未收到");
                holder.fahuo.setVisibility(View.GONE);
                view.findViewById(R.id.txt_cancel_order).setVisibility(View.GONE);
            }else if(listItem.get(i).get("goods_state").equals("4")){//已收到
                holder.fahuo.setVisibility(View.GONE);
                view.findViewById(R.id.txt_cancel_order).setVisibility(View.GONE);
                // Once goods have arrived, refund_state "1", "2" and "3" map to processing,
                // waiting for an administrator, and completed; any other value leaves the status
                // text unchanged.
                if (listItem.get(i).get("refund_state").toString().equals("1"))
                    holder.sellerstatetext.setText("已到货,正在处理中");
                else if (listItem.get(i).get("refund_state").toString().equals("2"))
                    holder.sellerstatetext.setText("待管理员处理");
                else if (listItem.get(i).get("refund_state").toString().equals("3"))//已完成
                    holder.sellerstatetext.setText("已完成");
            }else if(listItem.get(i).get("goods_state").equals("1")){
                holder.fahuo.setVisibility(View.VISIBLE);
                holder.sellerstatetext.setText("商家已同意，请发货");
                view.findViewById(R.id.txt_cancel_order).setVisibility(View.GONE);
            }
        } else if (listItem.get(i).get("seller_state").toString().equals("3")) {
            // seller_state "3" means the seller refused, so neither the cancel view nor the fahuo
            // view is shown.
            holder.sellerstatetext.setText("不同意");
            holder.fahuo.setVisibility(View.GONE);
            view.findViewById(R.id.txt_cancel_order).setVisibility(View.GONE);
        }
        // refund_id is also written into its own text view in the row.
        holder.refund_id.setText(listItem.get(i).get("refund_id").toString());
        AQuery aq = new AQuery(context);
        aq.id(view.findViewById(R.id.return_image)).image(listItem.get(i).get("goods_image").toString(), true, true, 200, R.drawable.icon);
        // Listeners are reattached on every bind and read listItem by index i at click time, so
        // they send the refund_id of the item at that position when clicked.
        view.findViewById(R.id.txt_cancel_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("refund_id", listItem.get(i).get("refund_id").toString());
                msg.what = TURE_C;
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
        view.findViewById(R.id.txt_check_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("refund_id", listItem.get(i).get("refund_id").toString());
                msg.setData(data);
                msg.what = TURE_D;
                handler.sendMessage(msg);
            }
        });
        // The fahuo view is shown only by the seller_state "2", goods_state "1" branch above; its
        // clicks post 206 with the refund_id.
        holder.fahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("refund_id", listItem.get(i).get("refund_id").toString());
                msg.setData(data);
                msg.what = TURE_F;
                handler.sendMessage(msg);
            }
        });
        return view;
    }

    /**
     * View references for one row; only one of these fields is never assigned by getView.
     */
    public class ViewHolder {
        TextView goodsname, order_paysn, returntype, refundsn, sellerstatetext, refundstatetext,   refund_id,fahuo;
        ImageView goods_image;
    }
}
