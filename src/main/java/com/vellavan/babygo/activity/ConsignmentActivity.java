/*
 * Records how a returned order is shipped back: the courier company and the tracking number. On
 * start it loads the courier list for the refund id on a background thread. It fills the wheel
 * with the company names and keeps their ids in a parallel list. Commit sends the chosen company
 * id and the typed tracking number. Both replies go through the Handler to handleMessage, where a
 * server failure shows its error and posts a Keyresult on the default EventBus.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavan.babygo.Control.ExpressageControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.view.LoadingDialog;
import com.vellavan.babygo.view.WheelView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 说明：退货单物流信息
 */
public class ConsignmentActivity extends Activity implements Handler.Callback {
    /**
     * Message codes: TRUE for the courier list, TRUE_C for the commit reply, FALSE when the
     * control call returned null.
     */
    private final int TRUE = 200;
    private final int FALSE = 404;
    private final int TRUE_C = 204;

    private MyApplication app;
    /**
     * Read from the "refund_id" extra and sent to the server as return_id in both requests.
     */
    private String refundId;
    private WheelView eName;
    private TextView e_name;
    private EditText expId;
    /**
     * Shared by both runnables, which read it while they run. It is filled for the first load at
     * the end of initview and rebuilt on each commit tap.
     */
    private HashMap<String,String> params;
    private Handler handler;
    private LoadingDialog loadingDialog;
    /**
     * Courier ids in the same order as the wheel's names, so index i in both lists is the same
     * company.
     */
    private List<String> expressIds = new ArrayList<String>();
    /**
     * Set to the first company once the list loads and by onSelected; commit is refused while it is empty.
     */
    private String expressId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignment);
        handler = new Handler(this);
        params = new HashMap<String, String>();
        app = (MyApplication) getApplication();
        refundId = getIntent().getStringExtra("refund_id");
        initview();
    }

    private void initview() {
        findViewById(R.id.txt_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConsignmentActivity.this.finish();
            }
        });
        eName = (WheelView) findViewById(R.id.expressage_pv);
        // Because of this offset, onSelected subtracts 1 from the wheel index before reading
        // expressIds.
        eName.setOffset(1);
        eName.setSeletion(0);

        e_name = (TextView) findViewById(R.id.text_e_name);
        expId = (EditText) findViewById(R.id.edit_exp_id);

        eName.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Shows the chosen company name and keeps expressId in step with it.
                e_name.setText(item);
                // selectedIndex counts from the offset (1), expressIds from 0, filled in the wheel's order.
                expressId = expressIds.get(selectedIndex - 1);
            }
        });

        findViewById(R.id.text_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every tap before validation, so a refused tap leaves only key and
                // return_id in the map.
                params.clear();
                params.put("key",app.getPreferences().getString("userkey", ""));
                params.put("return_id",refundId);

                // Both values are required. For example, an empty tracking number with a company
                // selected gives the toast and sends nothing.
                if(expId.getText().toString().equals("") || expressId.equals("")){
                    Toast.makeText(ConsignmentActivity.this,"请填写物流公司或快递单号" ,Toast.LENGTH_SHORT).show();
                    return;
                }
                // The typed tracking number is sent as invoice_no and the company's id as
                // express_id.
                params.put("invoice_no",expId.getText().toString());
                params.put("express_id", expressId);
                new Thread(runnable_commit).start();
            }
        });

        // The first load is started only after the listeners are attached, so the reply can fill
        // the wheel and the commit button is ready.
        params.put("key",app.getPreferences().getString("userkey", ""));
        params.put("return_id",refundId);
        new Thread(runnable).start();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Sends key and return_id; a null reply becomes FALSE, otherwise TRUE.
            HashMap<String, Object> result = ExpressageControl.GetConsignment(params);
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

    private Runnable runnable_commit = new Runnable() {
        @Override
        public void run() {
            // Sends key, return_id, invoice_no and express_id as set by the commit handler.
            HashMap<String, Object> result = ExpressageControl.AffirmConsignment(params);
            Message msg = handler.obtainMessage();
            if (result != null) {
                msg.what = TRUE_C;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                msg.what = FALSE;
                handler.sendMessage(msg);
            }
        }
    };


    /**
     * 开启动画
     */
    private void startAnim() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(ConsignmentActivity.this);
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TRUE:
                HashMap<String, Object> result = (HashMap<String,Object>)msg.obj;
                // On success "listItem" holds maps with "e_name" and "id". Names go to the wheel
                // and ids to expressIds in the same loop, so the two lists stay index-aligned.
                if((Boolean)result.get("result")){
                    List<String> data = new ArrayList<String>();
                    ArrayList<HashMap<String,Object>> list = (ArrayList<HashMap<String,Object>>)result.get("listItem");
                    for (int i = 0; i < list.size(); i++) {
                        data.add(list.get(i).get("e_name").toString());
                        String id = list.get(i).get("id").toString();
                        expressIds.add(id);
                    }
                    eName.setItems(data);
                    if(data.size() > 0){
                        // Fills the label and expressId for the wheel's current item, so commit
                        // works without the user moving the wheel.
                        e_name.setText(eName.getSeletedItem());
                        expressId = expressIds.get(eName.getSeletedIndex());
                    }
                }else{
                    Toast.makeText(ConsignmentActivity.this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
                    // Besides the toast, the failed result and this activity are posted on the
                    // default EventBus as a Keyresult for any subscriber to handle.
                    EventBus.getDefault().post(new Keyresult(result, this));
                }
                break;
            case TRUE_C:
                HashMap<String,Object> result_c = (HashMap<String,Object>) msg.obj;
                if((Boolean)result_c.get("result")){
                    // Closes the screen once the server accepts the logistics details, then shows
                    // the confirmation toast.
                    finish();
                    Toast.makeText(ConsignmentActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(ConsignmentActivity.this, result_c.get("error").toString(), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new Keyresult(result_c, this));
                }
                break;
        }

        return false;
    }
}
