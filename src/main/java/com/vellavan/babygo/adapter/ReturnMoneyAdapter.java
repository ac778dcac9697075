/*
 * Renders refund requests in the list_return_money layout. Each row holds its own inner ListView
 * of the request's goods, backed by a new ReturnMoneyListAdapter built on every bind. Because that
 * list sits inside an outer row, its height is computed by measuring each goods row and then set
 * explicitly. The status text starts as the server's seller_state_text and is replaced for
 * seller_state 1, 2 and 3. The cancel and detail views post messages 202 and 205, carrying the
 * refund_id, to the given handler.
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
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.vellavan.babygo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * desc:退款列表自定义适配器
 */

public class ReturnMoneyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, Object>> listItem;
    /**
     * Values sent in msg.what: TURE_C from txt_cancel_order and TURE_D from txt_check_detail.
     */
    private final int TURE_C = 202;
    private final int TURE_D = 205;
    private Handler handler;

    public ReturnMoneyAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, Handler handler) {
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
            view = LayoutInflater.from(context).inflate(R.layout.list_return_money, null);
            holder = new ViewHolder();

            holder.returntype = (TextView) view.findViewById(R.id.returntype);//申请类型
            holder.order_paysn = (TextView) view.findViewById(R.id.text_order_paysn);//订单编号
            holder.refundsn = (TextView) view.findViewById(R.id.txt_refundsn);//退款编号
            holder.sellerstatetext = (TextView) view.findViewById(R.id.txt_seller_state_text);
            holder.goodsname = (TextView) view.findViewById(R.id.txt_goodsname);
            holder.listView = (ListView) view.findViewById(R.id.listview_returnmoney);//商品列表
            holder.cancelorder = (TextView) view.findViewById(R.id.txt_cancel_order);//取消订单按钮
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.order_paysn.setText("订单编号:" + listItem.get(i).get("order_paysn").toString());
        holder.refundsn.setText("退货单号:" + listItem.get(i).get("refund_sn").toString());
        // This server text is kept only when seller_state is none of "1", "2" and "3", or when it
        // is "2" with an unknown refund_state; otherwise the branches below overwrite it.
        holder.sellerstatetext.setText(listItem.get(i).get("seller_state_text").toString());
        // goods_item is expected to be an ArrayList of maps; the raw cast does not check element
        // types, so a wrong element type fails only later inside ReturnMoneyListAdapter.
        ArrayList<HashMap<String, Object>> mapArrayList = (ArrayList) listItem.get(i).get("goods_item");
        ReturnMoneyListAdapter listAdapter = new ReturnMoneyListAdapter(context, mapArrayList);
        holder.listView.setAdapter(listAdapter);
        /**
         * 重新计算listview高度
         */
        int totalHeight = 0;
        // 适配器中元素的个数
        int count = listAdapter.getCount();
        // Each goods row is built with a null convertView and measured with spec 0, which is
        // MeasureSpec.UNSPECIFIED, so its natural height is what gets summed.
        for (int j = 0; j < count; j++) {
            // 累加子项布局中字控件的高度
            View itemView = listAdapter.getView(j, null, holder.listView);
            itemView.measure(0, 0);
            totalHeight += itemView.getMeasuredHeight();
        }
        // 获得布局参数
        ViewGroup.LayoutParams params = holder.listView.getLayoutParams();
        // 重新设置listview的布局参数的高度
        params.height = (holder.listView.getDividerHeight() * (listAdapter.getCount() - 1) + totalHeight);
        holder.listView.setLayoutParams(params);

        // refund_type "1" is labelled refund; every other value is labelled return and refund.
        if (listItem.get(i).get("refund_type").toString().equals("1"))
            holder.returntype.setText("申请类型:退款");
        else holder.returntype.setText("申请类型:退货退款");
        AQuery aq = new AQuery(context);

        //商家状态.  1为待审核,2为同意,3为不同意
        if (listItem.get(i).get("seller_state").toString().equals("1")) {
            holder.sellerstatetext.setText("待审核");
            holder.cancelorder.setVisibility(View.VISIBLE);
        } else if (listItem.get(i).get("seller_state").toString().equals("2")) {
            if (listItem.get(i).get("refund_state").toString().equals("1"))
                holder.sellerstatetext.setText("卖家已同意，正在处理中");
            else if (listItem.get(i).get("refund_state").toString().equals("2"))
                holder.sellerstatetext.setText("待管理员处理");
            else if (listItem.get(i).get("refund_state").toString().equals("3"))//已完成
                holder.sellerstatetext.setText("已完成");
            // Under seller_state "2" the cancel view is hidden whatever refund_state is; only
            // seller_state "1" shows it.
            holder.cancelorder.setVisibility(View.GONE);
        } else if (listItem.get(i).get("seller_state").toString().equals("3")) {//不同意
            holder.sellerstatetext.setText("不同意");
            holder.cancelorder.setVisibility(View.GONE);
        }
        // Listeners are reattached on every bind and read listItem by index i when clicked,
        // sending the refund_id then at that position.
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
        return view;
    }

    /**
     * View references for one row, including the inner goods ListView whose adapter and height are
     * reset on every bind.
     */
    public class ViewHolder {
        TextView goodsname, order_paysn, returntype, refundsn, sellerstatetext, cancelorder;
        ListView listView;

    }
}
