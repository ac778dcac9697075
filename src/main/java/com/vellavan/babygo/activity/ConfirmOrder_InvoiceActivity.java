/*
 * Shows the user's saved invoice headers in a list and lets them pick, delete or add one. Each
 * load or delete runs InvoiceControl on a background thread and posts the reply through a Handler,
 * so handleMessage updates the list on the main thread. Every request shows the loading dialog
 * first, and handleMessage closes it whatever the reply. Tapping a row hands its id, title and
 * content back to the calling screen and finishes. The add button opens the edit screen, and
 * onResume reloads the list when the user comes back.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.InvoiceControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfirmOrder_InvoiceActivity extends Activity implements Handler.Callback, View.OnClickListener {

    public static MyApplication app;
    /**
     * Message codes used between the worker threads and handleMessage: TRUE carries a loaded list,
     * TRUE_DEL a delete reply, and FALSE means the control call returned null.
     */
    private final int TRUE = 200;
    private final int TRUE_DEL = 202;
    private final int FALSE = 404;

    ListAdapter adapter;
    private Handler handler;
    private ListView listview;
    protected LoadingDialog loadingDialog;
    /**
     * Shared request map. The list loads get a copy of it, but runnable_del reads this field while
     * it runs, so onClick must fill it before starting that thread.
     */
    private Map<String, String> params = new HashMap<String, String>();

    /**
     * Rows on screen. Each successful load points this field at the server's list and builds a new
     * adapter around it, so the field and adapter.listItem stay the same object.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private boolean flag = false;
    /**
     * Index of the row whose delete was last tapped; handleMessage removes this index when the
     * server confirms with TRUE_DEL.
     */
    private int position = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invoice);
        app = (MyApplication) getApplication();
        handler = new Handler(this);
        initview();
        startAnim();
        params.clear();
        params.put("key", app.getPreferences().getString("userkey", ""));
        // A copy is passed so that clearing or refilling params later cannot change what this load
        // sends.
        new Thread(runnable(new HashMap<String, String>(params))).start();

    }

    private void initview() {
        findViewById(R.id.btn_headerleft).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listView_invoice);
        adapter = new ListAdapter(this, listItem, this);
        listview.setAdapter(adapter);
    }


    /**
     * Builds a list-loading task bound to the map it is given; onCreate and onResume each start a
     * fresh one.
     */
    Runnable runnable(final Map<String, String> params) {
        return new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, on its own copy of params. A null result is reported as
                // FALSE; anything else goes to handleMessage on the main thread through the handler.
                HashMap<String, Object> result = InvoiceControl.MyInvoiceList(params);

                Message msg = handler.obtainMessage();

                if (result != null) {
                    msg.what = TRUE;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } else {
                    msg.what = FALSE;
                    handler.sendMessage(msg);
                }
            }
        };
    }

    /**
     * Sends key and inv_id from the shared params field; a null reply becomes FALSE, anything else
     * TRUE_DEL.
     */
    Runnable runnable_del = new Runnable() {
        @Override
        public void run() {
            HashMap<String, Object> result = InvoiceControl.Del_Invoice(params);

            Message msg = handler.obtainMessage();

            if (result != null) {
                msg.what = TRUE_DEL;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                msg.what = FALSE;
                handler.sendMessage(msg);
            }
        }
    };



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_headerleft:
                finish();
                break;
            case R.id.btn_add:
                // The "add" action extra tells the edit screen to create a new invoice header.
                startActivity(new Intent(ConfirmOrder_InvoiceActivity.this, ConfirmOrder_Invoice_Edit_Activity.class).putExtra("action", "add"));
                break;
            case R.id.btn_del:
                // getView tags the delete button with its row index on every bind, so a recycled
                // row still gives the index it now shows.
                position=(int) v.getTag();


                // Reads the row from the adapter's list, which is the same object as the listItem
                // field after any load.
                ArrayList<HashMap<String, Object>> listItem = adapter.listItem;
                final String  inv_id =listItem.get(position).get("inv_id").toString();

                // The field position set above stays in place until the reply, so handleMessage
                // removes the row that was tapped.
                startAnim();
                params.clear();
                params.put("key",app.getPreferences().getString("userkey", ""));
                params.put("inv_id", inv_id);
                new Thread(runnable_del).start();
                break;
            case R.id.relative:
                // This local shadows the field, so choosing a row does not change the index a
                // pending delete will remove.
                int position=(int) v.getTag();

                ArrayList<HashMap<String, Object>> listItem1 = adapter.listItem;

                Intent intent = new Intent();
                intent.putExtra("inv_id",listItem1.get(position).get("inv_id").toString());
                intent.putExtra("inv_title",listItem1.get(position).get("inv_title").toString());
                intent.putExtra("inv_content",listItem1.get(position).get("inv_content").toString());

                // Result code 2 carries inv_id, inv_title and inv_content back to the screen that
                // started this one.
                setResult(2, intent);
                finish();

                break;

            default:
                break;
        }

    }


    /**
     * 开启动画
     */
    private void startAnim() {
        // One dialog is created lazily and reused for every request on this screen.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(
                    ConfirmOrder_InvoiceActivity.this);
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so an invoice added in the edit screen appears.
        // On first start this runs right after the load begun in onCreate, whose thread reads its
        // own copy of params.
        startAnim();
        params.clear();
        params.put("key", app.getPreferences().getString("userkey", ""));
        new Thread(runnable(new HashMap<String, String>(params))).start();

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TRUE:
                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                // Each reply map holds a Boolean under "result", an "error" message when that is
                // false, and the row list under "arraylist" on a successful load.
                if ((Boolean) result.get("result")) {
                    // 成功
                    listItem.clear();
                    // The old list is emptied first, then the field takes the server's list and a
                    // new adapter wraps it, keeping the field and adapter.listItem as one object
                    // for the delete path.
                    listItem = (ArrayList<HashMap<String, Object>>) result.get("arraylist");
                    adapter = new ListAdapter(this, listItem, this);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ConfirmOrder_InvoiceActivity.this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case TRUE_DEL:
                HashMap<String, Object> result_del = (HashMap<String, Object>) msg.obj;
                if ((Boolean) result_del.get("result")) {
                    // Removes the index saved in onClick. For example, tapping delete on the third
                    // row stores 2, and on success row 2 leaves the list and the view refreshes.
                    listItem.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ConfirmOrder_InvoiceActivity.this, result_del.get("error").toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case FALSE:
                Toast.makeText(ConfirmOrder_InvoiceActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every message code, so the dialog opened by startAnim closes on success, server
        // error and network failure alike.
        loadingDialog.closeDialog();
        return false;
    }



    /**
     * Binds each invoice map to a row and forwards row clicks to the activity. It tags the delete
     * button and the row body with the row index so onClick can look up the same map.
     */
    class ListAdapter extends BaseAdapter {
        public ArrayList<HashMap<String, Object>> listItem;
        private View.OnClickListener onClickListener;
        private Context context;
        private LayoutInflater layoutInflater;

        public ListAdapter(Context context, ArrayList<HashMap<String, Object>> objects, View.OnClickListener listener) {
            layoutInflater = LayoutInflater.from(context);
            this.onClickListener = listener;
            this.context = context;
            this.listItem = objects;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return listItem == null ? 0 : listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem != null ? listItem.get(position) : null;
        }

        public void setData(ArrayList<HashMap<String, Object>> arr){
            listItem.clear();
            listItem = null;
            listItem = arr;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.item_list_invoice, null);
            }


            // The whole row map is kept as the view's tag; the click handlers use the child views'
            // index tags instead.
            convertView.setTag(listItem.get(position));

            Button btn_del = (Button) convertView.findViewById(R.id.btn_del);
            btn_del.setTag(position);
            btn_del.setOnClickListener(onClickListener);

            RelativeLayout relative = (RelativeLayout) convertView.findViewById(R.id.relative);
            relative.setTag(position);
            relative.setOnClickListener(onClickListener);

            // Each row shows its inv_title and inv_content after fixed label prefixes.
            AQuery aq = new AQuery(context);
            aq.id(convertView.findViewById(R.id.txt_username))
                    .text("发票抬头：" + listItem.get(position).get("inv_title"));
            aq.id(convertView.findViewById(R.id.txt_content)).text(
                    "发票内容：" + listItem.get(position).get("inv_content")
            );

            return convertView;
        }

        public class ViewHolder {

        }

    }


}
