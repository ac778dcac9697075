/*
 * Checks a server for a newer app version on a worker thread and, when one exists, offers it in a
 * dialog whose OK button can start and bind the download service. upapp fills map and starts
 * runnable_version, which posts the result to mHandler on the main thread as TRUE_version or
 * FALSE_version; FALSE_version is re-sent as a TRUE_version message with result false. When upapp
 * was given "firstactivity", each path ends by opening MainActivity and finishing this activity,
 * after 2000 ms when no dialog is shown. notStopped together with app.isDownload() decides whether
 * the service starts. onDestroy unbinds the connection and stops the service depending on the
 * binder's state.
 */
package com.vellavan.babygo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Service.DownloadService;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.Tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class UpdateActivity extends Activity {

    String TAG = "UpdateActivity";
    /**
     * Set in onCreate, so it is null until then; the handler writes the download flag through it
     * and the OK button and onNewIntent read it.
     */
    public static MyApplication app;
    /**
     * Request parameters for the version check; upapp refills it on the main thread and the worker
     * thread reads it in runnable_version.
     */
    private Map<String, String> map = new HashMap<String, String>();
    /**
     * TRUE_version and FALSE_version are message codes for mHandler. A null lookup result comes as
     * FALSE_version and goes on to MainActivity like a failed check.
     */
    final  int TRUE_version = 200;
    private final int FALSE_version = 202;
    /**
     * Starts true and becomes false in onStop, and no shown code sets it back, so after the first
     * stop neither the OK button nor onNewIntent starts the service.
     */
    private boolean notStopped = true;
    protected boolean flag = false;
    /**
     * Stays "" until upapp runs; only the value "firstactivity" makes the handlers forward to
     * MainActivity.
     */
    private String intentactivity = "";
    private ProgressBar mProgressBar;
    /**
     * Assigned in onServiceConnected and left in place after a disconnect, so onDestroy can still
     * ask it whether the download was canceled.
     */
    private DownloadService.DownloadBinder binder;
    private Activity mActivity;
    private String downloadUrl;
    private boolean isBinded;

    private Button btn_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) this.getApplication();
        // The dialog is built once here and reused, so showMsgDialog can test isShowing; onCreate
        // must run before any version result arrives.
        dlg_msg = new AlertDialog.Builder(this).create();


    }



    /**
     * 检查新版本
     * @param activity
     */
    public void upapp(String activity){
        intentactivity = activity;

        map.clear();
        map.put("os", "android");
        // The local version code goes as a string, for example 12 becomes "12".
        map.put("version", Tools.getVersionCode(UpdateActivity.this)+"");
        //判断是否有更新
        new Thread(runnable_version).start();

    }

    // 新版本信息
    protected AlertDialog dlg_msg;

    /**
     * Does nothing while the dialog is already showing, so a second positive result does not
     * rebuild it or attach new listeners.
     */
    public void showMsgDialog(Activity activity,final String versionAddress,String instructions) {
        mActivity = activity;
        if (!dlg_msg.isShowing() ) {
            // show() comes before setContentView because an AlertDialog installs its own content
            // when first shown, which would replace a layout set earlier.
            dlg_msg.show();
            // With cancel off, the back key cannot close the dialog; only the two buttons leave
            // it.
            dlg_msg.setCancelable(false);
            dlg_msg.setContentView(R.layout.msg_dialog);
            TextView content = (TextView) dlg_msg.findViewById(R.id.content);
            content.setText("有新版本发布,请下载安装\n"+instructions);
            btn_cancel = (Button)dlg_msg.findViewById(R.id.btn_cancel);
            dlg_msg.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag = true;
                    if (dlg_msg.isShowing())
                    {
                        dlg_msg.cancel();
                        dlg_msg.dismiss();
                    }

                    // The service gets the download address as the "url" extra and is bound
                    // through the application context, which is why onDestroy unbinds through the
                    // same context.
                    if (notStopped && app.isDownload()){
                        Intent it = new Intent(mActivity, DownloadService.class).putExtra("url",versionAddress);
                        startService(it);
                        getApplicationContext().bindService(it,conn, BIND_AUTO_CREATE);
                    }

                    Loger.i(TAG, notStopped+"   "+app.isDownload());
                    if(intentactivity.equals("firstactivity")){
                        Intent it = new Intent();
                        it.setClass(UpdateActivity.this, MainActivity.class);
                        startActivity(it);
                        finish();
                    }

                }
            });
            // Cancel closes the dialog and forwards like OK, but never starts the service.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flag = true;
                    if (dlg_msg.isShowing())
                    {
                        dlg_msg.cancel();
                        dlg_msg.dismiss();
                    }
                    if(intentactivity.equals("firstactivity")){
                        Intent it = new Intent();
                        it.setClass(UpdateActivity.this, MainActivity.class);
                        startActivity(it);
                        finish();
                    }

                }
            });
        }
    }


    /**
     * 判断是否为最新版本
     */
    Runnable runnable_version = new Runnable() {

        // Runs off the main thread because Http_Value.NewVersion blocks; the result map travels in
        // msg.obj, and a null result is sent as FALSE_version with no object.
        @Override
        public void run() {
            //执行耗时的方法
            HashMap<String, Object> result = Http_Value.NewVersion(map);
            Message msg = mHandler.obtainMessage();
            if(result != null){
                msg.what = TRUE_version;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }else{
                msg.what = FALSE_version;
                mHandler.sendMessage(msg);
            }
        }
    };





    /**
     * Registered with the binder in onServiceConnected. The string "finish" closes this activity;
     * any other result is cast to Integer and sent as an empty message, so 200 or 202 reach the
     * version cases and other codes fall to default.
     */
    private ICallbackResult callback = new ICallbackResult() {
        @SuppressWarnings("unchecked")
        @Override
        public void OnBackResult(Object result) {
            if("finish".equals(result)){
                finish();
            }else{
                mHandler.sendEmptyMessage((Integer) result);
            }
        }
    };
    public interface ICallbackResult{
        void OnBackResult(Object result);
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage, and the dialogs and toasts it shows, run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TRUE_version:
                    HashMap<String, Object> result = (HashMap<String,Object>)msg.obj;


                    // The map must hold a Boolean under "result"; on true it also needs
                    // "newest_version", "download_url" and "update_msg", and on false "error".
                    if((Boolean) result.get("result")){

                        // Example: local code 12 with newest_version "13" gives 12 < 13 and shows
                        // the dialog; "12" gives the up-to-date toast.
                        if (Tools.getVersionCode(UpdateActivity.this) < Integer.parseInt(result.get("newest_version").toString())) {
                            // 新版本更新
                            String versionAddress = result.get("download_url").toString();
                            String instructions = result.get("update_msg").toString();
                            // The download flag is set before the dialog appears so the OK
                            // button's app.isDownload() test passes.
                            app.setDownload(true);
                            showMsgDialog(UpdateActivity.this, versionAddress,instructions);

                        } else {
                            Toast.makeText(UpdateActivity.this, "当前是最新版本", Toast.LENGTH_SHORT).show();
                            flag = true;
                            if(intentactivity.equals("firstactivity")){
                                // The 2000 ms delay keeps this screen, with its toast, up for two
                                // seconds before MainActivity opens.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent it = new Intent();
                                        it.setClass(UpdateActivity.this, MainActivity.class);
                                        startActivity(it);
                                        finish();
                                    }
                                }, 2000);


                            }
                        }
                    }else{
                        Toast.makeText(UpdateActivity.this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
                        if(intentactivity.equals("firstactivity")){
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent it = new Intent();
                                    it.setClass(UpdateActivity.this, MainActivity.class);
                                    startActivity(it);
                                    finish();
                                }
                            }, 2000);


                        }
                    }

                    break;
                case FALSE_version:
                    // 没有回应时同检查失败：提示后照常进入主界面
                    HashMap<String, Object> none = new HashMap<String, Object>();
                    none.put("result", false);
                    none.put("error", "网络异常");
                    // The new message goes to the back of the queue and is handled in a later pass
                    // through the TRUE_version case, which takes its false branch and toasts the
                    // fixed error text.
                    mHandler.obtainMessage(TRUE_version, none).sendToTarget();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * On connect, the callback is added before binder.start() so reports from the service reach
     * mHandler from the start.
     */
    ServiceConnection conn=new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the bound flag; binder keeps its last value.
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder=(DownloadService.DownloadBinder) service;
            Loger.i(TAG,"服务启动!!!");
            isBinded = true;
            binder.addCallback(callback);
            binder.start();
        }
    };



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the OK button, this intent carries no "url" extra; it only restarts and rebinds
        // the service while the download flag is set.
        if (notStopped && app.isDownload()) {
            Intent it = new Intent(this, DownloadService.class);
            startService(it);
            getApplicationContext().bindService(it,conn, BIND_AUTO_CREATE);
        }
        Loger.i(TAG," notification  onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Loger.i(TAG," notification  onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on notStopped is false for the rest of this instance.
        notStopped = false;
        Loger.i(TAG, " notification  onStop");
    }
    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is unbound only while marked bound, since unbinding a connection that is
        // not bound throws IllegalArgumentException.
        if (isBinded) {
            Loger.i(TAG," onDestroy   unbindservice");
            this.getApplicationContext().unbindService(conn);
        }
        // The service was started with startService, so it keeps running after unbinding unless
        // stopped here; that happens only when the binder reports a cancel.
        if (binder!=null && binder.isCanceled()) {
            Loger.i(TAG, " onDestroy  stopservice");
            Intent it = new Intent(this, DownloadService.class);
            stopService(it);
        }
        Loger.i(TAG," onDestroy");
    }

}
