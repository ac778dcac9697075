/*
 * Lists the user's saved addresses and leads to the screen that adds or edits one. Each load puts
 * the key stored under "userkey" in the app preferences into params, shows the loading dialog and
 * runs AddressControl.MyAddressList on a worker thread. handleMessage receives the answer on the
 * UI thread, rebinds the list and closes the dialog. onResume repeats the load, so the list is
 * refreshed on each return, for example from MyAddress_Edit_Activity. On a first start onResume
 * follows onCreate, so two loads run.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.vellavan.babygo.Control.AddressControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAddressActivity extends Activity implements View.OnClickListener,Handler.Callback{
    public static MyApplication app;
    protected LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * Shared with the worker thread: it is filled on the UI thread just before each thread starts
     * and read inside runnable.
     */
    private Map<String,String> params=new HashMap<String,String>();
    private final int TRUE=200;
    private final int FALSE=404;
    private ListView listview;
    ListAdapter adapter;
    private ArrayList<HashMap<String,Object>> listItem=new ArrayList<HashMap<String,Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myaddress);
        app = (MyApplication) getApplication();
        handler=new Handler(this);
        initview();

        startAnim();
        params.clear();
        params.put("key",app.getPreferences().getString("userkey",""));
        new Thread(runnable).start();
    }
    private void initview()
    {
        findViewById(R.id.btn_headerleft).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        listview=(ListView)findViewById(R.id.listView_address);
        adapter=new ListAdapter(this,listItem,this);
        listview.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_headerleft:
            finish();
            break;
            case R.id.btn_add:
                startActivity(new Intent(this,MyAddress_Edit_Activity.class).putExtra("action","add"));
                break;
            // ListAdapter registers this activity on each row's btn_relative and tags it with the
            // row position. That position indexes the adapter's current list to find address_id.
            case R.id.btn_relative:
                int i=(int)v.getTag();
                String address_id=adapter.listItem.get(i).get("address_id").toString();
                startActivity(new Intent(this,MyAddress_Edit_Activity.class).putExtra("action","edit").putExtra("address_id",address_id));
                break;
            default:
                break;
        }
    }
            /** 开始加载动画 */
    private void startAnim()
    {
        // One dialog is reused across loads, and each handleMessage call closes it.
        if(loadingDialog==null)
        {
            loadingDialog = new LoadingDialog(this);
        }
            loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
    }
    @Override
    protected void onResume() {
        super.onResume();
        startAnim();
        params.clear();
        params.put("key", app.getPreferences().getString("userkey", ""));
        new Thread(runnable).start();
    }
    /**
     * Reports TRUE with the response map, or FALSE when the control call returns null.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            HashMap<String, Object> result = AddressControl.MyAddressList(params);
            Message message = handler.obtainMessage();
            if (result != null) {
                message.what = TRUE;
                message.obj = result;
                handler.sendMessage(message);

            } else {
                message.what = FALSE;
                handler.sendMessage(message);
            }
        }
    };
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what)
        {
            case TRUE:
                HashMap<String,Object> hash=(HashMap<String,Object>)message.obj;
                if ((Boolean)hash.get("result"))
                {
                    // The old list object is emptied before the field points at the response list.
                    // A new ListAdapter is then bound, so no rows from the previous load remain.
                    listItem.clear();
                    listItem=(ArrayList<HashMap<String,Object>>)hash.get("arraylist");
                    adapter=new ListAdapter(this,listItem,this);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // An empty answer shows the empty-address panel instead of the list.
                    if(listItem.size()>0)
                    {
                        findViewById(R.id.ll_address_null).setVisibility(View.GONE);
                        findViewById(R.id.ll_address_notnull).setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.ll_address_null).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_address_notnull).setVisibility(View.GONE);
                    }
                }
                else
                {
                    Toast.makeText(this,hash.get("error").toString(),Toast.LENGTH_SHORT).show();
                    // The failed response and this activity are posted on the default EventBus as
                    // a Keyresult, for whatever subscribes to it.
                    EventBus.getDefault().post(new Keyresult(hash,this));
                }
                break;
            // Falls through to default, which only breaks; the dialog is closed below either way.
            case FALSE:
                Toast.makeText(this,"网络异常",Toast.LENGTH_SHORT).show();
            default:
                break;

        }
        // Runs after every message code, so the dialog is closed whether the load worked, failed
        // on the server or failed on the network.
        loadingDialog.closeDialog();
        return false;
    }
    class ListAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private View.OnClickListener onClickListener;
        private Context context;
        public ArrayList<HashMap<String,Object>> listItem;
        public ListAdapter(Context context, ArrayList<HashMap<String,Object>> list, View.OnClickListener onClickListener)
        {
            layoutInflater = LayoutInflater.from(context);
            this.onClickListener = onClickListener;
            this.context = context;
            listItem =list;

        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return listItem ==null?0:listItem.size();
        }

        @Override
        public Object getItem(int position) {
            return listItem ==null? null: listItem.get(position);
        }
        public void setData(ArrayList<HashMap<String,Object>> arr)
        {
            // Clearing first empties the old list object itself, so any other holder of that same
            // list sees it empty too.
            listItem.clear();
            listItem =null;
            listItem=arr;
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
            View view = null;
            // Rows are inflated only when there is no recycled view. A recycled view has every
            // field and tag set again below, so nothing stale shows.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_address, null);
            } else {
                view = convertView;
            }
            view.setTag(listItem.get(position));
            RelativeLayout btn_relative=(RelativeLayout)view.findViewById(R.id.btn_relative);
            btn_relative.setTag(position);
            btn_relative.setOnClickListener(this.onClickListener);
            AQuery aq = new AQuery(context);
            // Each row map must carry true_name, tel_phone and address, since toString on a
            // missing one throws. The address line is area_info followed directly by address.
            aq.id(view.findViewById(R.id.txt_username)).text(listItem.get(position).get("true_name").toString());
            aq.id(view.findViewById(R.id.txt_phone)).text(listItem.get(position).get("tel_phone").toString());
            aq.id(view.findViewById(R.id.txt_address)).text(listItem.get(position).get("area_info")+listItem.get(position).get("address").toString());
            // is_default is compared as a string, so only the value "1" gets the address_pre
            // drawable; anything else shows address_nor.
            if(listItem.get(position).get("is_default").equals("1"))
            {
                aq.id(view.findViewById(R.id.img_address)).background(R.drawable.address_pre);
            }
            else
            {
                aq.id(view.findViewById(R.id.img_address)).background(R.drawable.address_nor);
            }
            return view;
        }

        public class ViewHolder {

        }


    }
}
