/*
 * Form for adding an invoice header. A radio group picks a personal or company header, and only
 * the company choice enables the name field. Tapping the content field fetches the allowed
 * contents on a background thread, shows them in a dialog list, and copies the chosen item back
 * into the field. Save checks the fields, sends Add_Invoice from a background thread, and finishes
 * on success. Every reply reaches handleMessage through the Handler, and handleMessage closes the
 * loading dialog.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gghl.view.wheelview.WheelMain;
import com.vellavan.babygo.Control.InvoiceControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.adapter.Inovice_content_Adapter;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfirmOrder_Invoice_Edit_Activity extends Activity implements View.OnClickListener, Handler.Callback {

    public static MyApplication app;
    /**
     * Message codes from the worker threads: TRUE for the content list, TRUE_ADD for the add
     * reply, FALSE when the control call returned null.
     */
    private final int TRUE = 200;
    private final int TRUE_ADD = 202;
    private final int TRUE_EDIT = 204;
    private final int FALSE = 404;

    /**
     * action and invoice_id come from the starting intent; loginkey is read once from preferences
     * in onCreate and put into every request.
     */
    private String  action="",loginkey="",invoice_id="";
    /**
     * Created once in initview and reused by ShowType for the content picker.
     */
    private AlertDialog dlg_type;
    private Handler handler;
    protected LoadingDialog loadingDialog;
    private WheelMain wheelMain;
    /**
     * Both runnables read this shared map when they run, so onClick clears and refills it before
     * starting each thread.
     */
    Map<String,String>params=new HashMap<String,String>();
    /**
     * Sent as inv_title_select. It starts as "person" and changes whenever the radio group
     * selection changes.
     */
    private String inv_title_select = "person";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invoice_edit);
        handler= new Handler(this);
        app=(MyApplication)getApplication();
        loginkey=app.getPreferences().getString("userkey", "");

        // The list screen starts this one with action set to "add".
        action = getIntent().getStringExtra("action");
        invoice_id = getIntent().getStringExtra("invoice_id");

        initview();
    }

    private void initview() {
        dlg_type = new AlertDialog.Builder(this).create();

        findViewById(R.id.btn_headerleft).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.editText_invoice_info).setOnClickListener(this);
        RadioGroup group = (RadioGroup) this.findViewById(R.id.radiogroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TextView text = (TextView) findViewById(R.id.textView_invoice_name);
                switch (checkedId) {
                    case R.id.radio_geren:
                        // A personal header clears and disables the name field, so it sends an
                        // empty inv_title.
                        inv_title_select = "person";
                        text.setText("");
                        text.setEnabled(false);
                        break;
                    case R.id.radio_gongsi:
                        inv_title_select = "company";
                        // A company header makes the name field editable; save refuses to send
                        // while it is empty.
                        text.setEnabled(true);
                        break;

                    default:
                        break;
                }

            }
        });

    }


    /*网络获取发票内容列表*/
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Uses only the key from params; a null reply becomes FALSE, otherwise the map goes to
            // handleMessage as TRUE.
            HashMap<String, Object> result = InvoiceControl.GetInvoiceContentList(params);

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


    /*网络添加发票*/
    Runnable runnable_add = new Runnable() {
        @Override
        public void run() {
            // Sends key, inv_title_select, inv_title and inv_content as filled by the save branch
            // of onClick.
            HashMap<String, Object> result = InvoiceControl.Add_Invoice(params);

            Message msg = handler.obtainMessage();

            if (result != null) {
                msg.what = TRUE_ADD;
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
            // The content field acts as a button: each tap fetches the content list again and
            // shows the loading dialog.
            case R.id.editText_invoice_info:
                startAnim();
                params.clear();
                params.put("key",loginkey);
                new Thread(runnable).start();
                break;
            case R.id.btn_save:
                // The name input has the id textView_invoice_name and the content field has
                // editText_invoice_info; onCheckedChanged and ShowType use the same two ids.
                EditText edit = (EditText)findViewById(R.id.textView_invoice_name);
                TextView text = (TextView)findViewById(R.id.editText_invoice_info);

                // A company header needs a name, and every header needs a content. A failed check
                // shows a toast and breaks out of the switch without sending.
                if(inv_title_select.equals("company")){
                    if(edit.getText().toString().equals("")){
                        Toast.makeText(ConfirmOrder_Invoice_Edit_Activity.this,"请填写公司抬头",Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                if(text.getText().toString().equals("")){
                    Toast.makeText(ConfirmOrder_Invoice_Edit_Activity.this,"请选择发票内容",Toast.LENGTH_SHORT).show();
                    break;
                }

                // The map is rebuilt from scratch, so nothing from an earlier content-list request
                // is sent along.
                params.clear();
                params.put("key",loginkey);
                params.put("inv_title_select", inv_title_select);
                params.put("inv_title", edit.getText().toString());
                params.put("inv_content", text.getText().toString());

                new Thread(runnable_add).start();
                break;
            default:
                break;
        }

    }



    /**
     * Opens the picker only if it is not already showing, so a second reply cannot stack another
     * list. The content view is set after show() and gets a fresh adapter on each fetch.
     */
    private void ShowType(final Inovice_content_Adapter adapter){
        if (!dlg_type.isShowing()) {
            dlg_type.show();
            dlg_type.setContentView(R.layout.alert_type);
            ListView typelist = (ListView) dlg_type
                    .findViewById(R.id.type_listView1);
            typelist.setAdapter(adapter);
            typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    TextView testview = (TextView) view
                            .findViewById(R.id.type_name);

                    // Takes the text of the tapped row's type_name view and writes it into the
                    // content field that save checks.
                    String str = testview.getText().toString();
                    TextView text = (TextView) findViewById(R.id.editText_invoice_info);
                    text.setText(str);


                    dlg_type.dismiss();
                    dlg_type.cancel();
                }
            });

        }
    }


    /**
     * 开启动画
     */
    private void startAnim() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(ConfirmOrder_Invoice_Edit_Activity.this);
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);

    }



    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TRUE:
                HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                // On success the reply holds the content names as a list of strings under "data";
                // on failure it holds a message under "error".
                if ((Boolean) result.get("result")) {
                    //成功
                    List<String> data = (List<String>) result.get("data");
                    Inovice_content_Adapter adapter = new Inovice_content_Adapter(
                            ConfirmOrder_Invoice_Edit_Activity.this, R.layout.type_list_item, data);
                    ShowType(adapter);
                } else {
                    /*失败*/
                    Toast.makeText(ConfirmOrder_Invoice_Edit_Activity.this,result.get("error").toString(),Toast.LENGTH_SHORT).show();
                }
                break;

            case TRUE_ADD:
                HashMap<String, Object> result_add = (HashMap<String, Object>) msg.obj;
                if ((Boolean) result_add.get("result")) {
                    Toast.makeText(ConfirmOrder_Invoice_Edit_Activity.this,"添加成功！",Toast.LENGTH_SHORT).show();
                    // Finishes only when the server confirms the add; the list screen reloads in
                    // onResume and shows the new header.
                    ConfirmOrder_Invoice_Edit_Activity.this.finish();
                } else {
                    Toast.makeText(ConfirmOrder_Invoice_Edit_Activity.this,result_add.get("error").toString(),Toast.LENGTH_SHORT).show();
                }
                break;
            case FALSE:
                Toast.makeText(ConfirmOrder_Invoice_Edit_Activity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs after every handled code, so the dialog closes on success and failure alike.
        loadingDialog.closeDialog();
        return false;
    }

}
