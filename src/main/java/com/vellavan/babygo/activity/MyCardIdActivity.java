/*
 * Shows the user's card list in a pull-to-refresh list. The list is fetched on a worker thread
 * through OrderControl.GetCardId with the stored user key and handed via the Handler to
 * handleMessage on the main thread. Success with rows shows a GetCardAdapter, an empty list shows
 * the ll_idcard_null placeholder, and a failure shows the error and posts a Keyresult on EventBus.
 * Tapping a row returns the card's id, id_number and names to the caller when started with
 * "isReturn" true; otherwise it opens ChangeCardActivity with the same extras. Fetches start from
 * initView, onResume and either pull direction.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellavan.babygo.Control.OrderControl;
import com.vellavan.babygo.Manages.Keyresult;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.adapter.GetCardAdapter;
import com.vellavan.babygo.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

//卡号列表界面
public class MyCardIdActivity extends Activity implements View.OnClickListener,Handler.Callback{
    /**
     * Static, and reassigned on every onCreate.
     */
    private static MyApplication app;
    private LoadingDialog loadingDialog;
    private PullToRefreshListView listView;
    private Handler handler;
    /**
     * Message codes: TRUE when GetCardId returned a map, FALSE when it returned null.
     */
    private final int TRUE =200,FALSE=404;
    /**
     * Shared with the worker runnable; it is cleared and refilled with the user key before each
     * thread start.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Stays null until the first successful reply; row clicks read their extras from it.
     */
    private ArrayList<HashMap<String, Object>> arrayList = null;
    private String loginkey = "";
    /**
     * Read from the "isReturn" extra; it decides whether a tapped row returns a result or opens
     * the edit screen.
     */
    private Boolean isRetrun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_id);
        app = (MyApplication) getApplication();
        loginkey = app.getPreferences().getString("userkey", "");
        handler = new Handler(this);
        isRetrun = getIntent().getBooleanExtra("isReturn", false);
        initView();
        startAnim();
    }

    private void initView() {
        findViewById(R.id.btn_headerleft_home).setOnClickListener(this);
        findViewById(R.id.btn_rightadd_home).setOnClickListener(this);
        listView= (PullToRefreshListView) findViewById(R.id.listView_card_list);
        // Both pull directions reload the whole list; nothing is paged.
        listView.setOnRefreshListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView cardid = (TextView) view.findViewById(R.id.txt_cardid);
                if(isRetrun){
                    Intent intent = new Intent();
                    intent.putExtra("idcard_id",cardid.getText().toString());
                    // The refreshable list's header row takes position 0, so the code reads index
                    // i-1: tapping the first card gives i=1 and reads arrayList.get(0).
                    intent.putExtra("id_number",arrayList.get(i-1).get("id_number").toString());
                    intent.putExtra("names",arrayList.get(i-1).get("names").toString());
                    // The caller receives the extras in onActivityResult with result code 3.
                    setResult(3, intent);
                    finish();
                }else{
                    Intent intent = new Intent(MyCardIdActivity.this,ChangeCardActivity.class);
                    intent.putExtra("idcard_id",cardid.getText().toString());
                    intent.putExtra("id_number",arrayList.get(i-1).get("id_number").toString());
                    intent.putExtra("names",arrayList.get(i-1).get("names").toString());
                    startActivity(intent);
                }
            }
        });
        // First fetch; onResume, which follows onCreate, starts another.
        params.clear();
        params.put("key", loginkey);
        new Thread(runnable_getcardid).start();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>(){
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Each pull shows the loading dialog, which handleMessage closes.
            startAnim();
            params.clear();
            params.put("key", app.getPreferences().getString("userkey", ""));
            new Thread(runnable_getcardid).start();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            startAnim();
            params.clear();
            params.put("key", app.getPreferences().getString("userkey", ""));
            new Thread(runnable_getcardid).start();
        }
    };

    private void startAnim() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_headerleft_home://返回
                finish();
                break;
            case R.id.btn_rightadd_home:
                Intent intent =new Intent(this,AddCardIdActivity.class);
                startActivity(intent);
            default:
                break;
        }


    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case TRUE:
                HashMap<String, Object> resultgetcard = (HashMap<String, Object>) msg.obj;
                // The reply map carries a Boolean "result"; on success "listItem" holds the cards,
                // and on failure "error" holds the message.
                if ((Boolean) resultgetcard.get("result")) {
                    //msg.obj数据
                    arrayList = (ArrayList<HashMap<String, Object>>) resultgetcard.get("listItem");
                    if(arrayList.size()>0){
                        listView.setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_idcard_null).setVisibility(View.GONE);
                        GetCardAdapter getCardAdapter = new GetCardAdapter(this, arrayList,handler);
                        listView.setAdapter(getCardAdapter);
                    }else{
                        listView.setVisibility(View.GONE);
                        findViewById(R.id.ll_idcard_null).setVisibility(View.VISIBLE);
                    }
                } else {
                    //---------获取错误信息-------传递回来的map集合----error信息
                    Toast.makeText(this,resultgetcard.get("error").toString(),Toast.LENGTH_SHORT).show();
                    // Posts the failed reply and this activity on the default EventBus for a
                    // subscriber to handle.
                    EventBus.getDefault().post(new Keyresult(resultgetcard, this));
                }
                // Ends the pull animation once a reply from the server has been read.
                listView.onRefreshComplete();
                break;
            // No message is shown here; the dialog is still closed below.
            case FALSE: //网络错误
                break;
            default:
                break;
        }
        // Closes the dialog for every message code.
        loadingDialog.closeDialog();
        return false;
    }

    Runnable runnable_getcardid = new Runnable() { //获取卡号列表
        @Override
        public void run() {
            HashMap<String,Object> resultgetcard = OrderControl.GetCardId(params);
            Message msg = handler.obtainMessage();
            if(resultgetcard!=null){
                //将msg.obj传递数据
                msg.what = TRUE;
                msg.obj = resultgetcard;
                handler.sendMessage(msg);
            }else{
                //网络有异常，请重新尝试。
                msg.what = FALSE;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Reloads each time the screen becomes visible, so cards added in AddCardIdActivity or changed
     * in ChangeCardActivity show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        params.clear();
        params.put("key", app.getPreferences().getString("userkey", ""));
        new Thread(runnable_getcardid).start();
    }
}
