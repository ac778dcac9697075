/*
 * Offers sign-in through QQ, Sina Weibo and WeChat (via ShareSDK) and Taobao (via TaeSDK), plus
 * buttons for the app's own login and register screens, then swaps the platform identity for a
 * server key. Each platform callback fills the shared params map and starts runnable on a worker
 * thread, which reports back to the handler built in onCreate with a TRUE or FALSE message. On
 * TRUE with a positive result, that handler stores userkey and username, refills params with just
 * the key and starts runnable_getbaby. Its TRUE_BABY or FALSE_BABY reply stores the first baby's
 * fields, or blanks, and closes the activity. onResume also closes the screen once a non-empty
 * userkey is already saved.
 */
package com.vellavan.babygo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taobao.tae.sdk.TaeSDK;
import com.taobao.tae.sdk.callback.CallbackContext;
import com.taobao.tae.sdk.callback.LoginCallback;
import com.taobao.tae.sdk.model.Session;
import com.vellavan.babygo.Control.MyControl;
import com.vellavan.babygo.MyApplication;
import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;
import com.vellavan.babygo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Login_otherActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {

    /**
     * MSG_TOAST is the what code for the profile message that onComplete posts; the result toasts
     * keep what 0 and are told apart by arg1.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;

    private Handler handler;
    /**
     * Static and assigned in onCreate; both handlers and onResume reach the stored preferences
     * through it.
     */
    public static MyApplication app;
    /**
     * Shared request parameters: every login path clears and refills this map before starting a
     * worker thread, and the baby-list request reuses it holding only the key.
     */
    Map<String, String> params = new HashMap<String, String>();
    /**
     * These act as Message.what codes between the worker threads and the handler built in
     * onCreate.
     */
    private final int TRUE = 200;
    private final int FALSE = 404;
    private final int TRUE_BABY = 202;
    private final int FALSE_BABY = 406;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_other);
        // Created on the main thread without an explicit Looper, so its callback runs there;
        // Toasts and finish are therefore safe to call from it.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case TRUE:
                        HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                        // The server map's Boolean "result" picks the branch; on false its "error"
                        // text is shown instead.
                        if ((Boolean) result.get("result")) {
                            app.putInfo("userkey", result.get("key").toString());
                            app.putInfo("username", result.get("username").toString());
                            Toast.makeText(Login_otherActivity.this, "登陆成功！", Toast.LENGTH_SHORT).show();
                            params.clear();
                            // Only the key goes to the baby-list request, so params is cleared
                            // first.
                            params.put("key", app.getPreferences().getString("userkey", ""));
                            new Thread(runnable_getbaby).start();
                        } else {
                            Toast.makeText(Login_otherActivity.this, result.get("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // FALSE_BABY carries no object, so it drops into the else branch and blanks
                    // the stored baby fields; either way the activity finishes.
                    case FALSE_BABY:// 没取到宝宝列表，同没有宝宝
                    case TRUE_BABY:
                        HashMap<String, Object> result_baby = (HashMap<String, Object>) msg.obj;
                        // Only the first entry of arraylist is kept, and an empty list is treated
                        // the same as having no baby.
                        if (result_baby != null && (Boolean) result_baby.get("result") && !((ArrayList<?>) result_baby.get("arraylist")).isEmpty()) {
                            app.putInfo("babyname", ((ArrayList<HashMap<String, Object>>) result_baby.get("arraylist")).get(0).get("baby_name"));
                            app.putInfo("babyimage", ((ArrayList<HashMap<String, Object>>) result_baby.get("arraylist")).get(0).get("baby_image_url"));
                            app.putInfo("babyid", ((ArrayList<HashMap<String, Object>>) result_baby.get("arraylist")).get(0).get("baby_id"));
                        } else {
                            app.putInfo("babyimage", "");
                            app.putInfo("babyid", "");
                            app.putInfo("babyname", "");
                        }
                        finish();
                        break;

                }
                // Every message closes the loading dialog, including FALSE, which matches no case
                // and so only ends the spinner without a toast.
                loadingDialog.closeDialog();
                return false;
            }
        });
        app = ((MyApplication) this.getApplication());
        ShareSDK.initSDK(Login_otherActivity.this);
        initview();
    }

    private void initview() {
        findViewById(R.id.btn_headerleft).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_xinlang).setOnClickListener(this);
        findViewById(R.id.btn_weixin).setOnClickListener(this);
        findViewById(R.id.btn_taobao).setOnClickListener(this);
        findViewById(R.id.btn_baobeigou).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_headerleft:
                finish();
                break;

            case R.id.btn_taobao:
                showLogin(v);
                break;

            case R.id.btn_weixin:
                // The field action remembers which platform was tapped; handleMessage later uses
                // it to fetch the platform again and read its profile.
                action = Wechat.NAME;
                Platform plat_w = ShareSDK.getPlatform(this, Wechat.NAME);
                // Clearing the stored account first means showUser cannot reuse an earlier login;
                // the outcome arrives in onComplete, onError or onCancel.
                plat_w.getDb().removeAccount();
                plat_w.getName();
                plat_w.setPlatformActionListener(this);
                plat_w.showUser(null);
                break;
            case R.id.btn_qq:
                action = QQ.NAME;
                Platform plat_qq = ShareSDK.getPlatform(this, QQ.NAME);
                plat_qq.getDb().removeAccount();
                plat_qq.getName();
                plat_qq.setPlatformActionListener(this);
                plat_qq.showUser(null);
                break;

            case R.id.btn_xinlang:
                action = SinaWeibo.NAME;
                Platform plat_sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                plat_sina.getDb().removeAccount();
                plat_sina.getName();
                plat_sina.setPlatformActionListener(this);
                plat_sina.showUser(null);
                break;
            case R.id.btn_baobeigou:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.btn_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Login_unite blocks on the network, so it runs off the main thread. It posts TRUE with the
     * map, or FALSE with no object when the call returns null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            HashMap<String, Object> result = Http_Value.Login_unite(params);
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
    protected LoadingDialog loadingDialog;

    /**
     * One LoadingDialog is reused per activity; the onCreate handler closes it when the server
     * reply arrives.
     */
    private void startAnim() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showRoundProcessDialog(R.layout.dialog_loading);
    }

    /**
     * TaeSDK login is started from a new thread. onSuccess sends the Taobao user id as openid with
     * type "taobao" and then follows the same runnable path as the ShareSDK platforms.
     */
    public void showLogin(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaeSDK.showLogin(Login_otherActivity.this, new LoginCallback() {
                    @Override
                    public void onSuccess(Session session) {
                        Toast.makeText(Login_otherActivity.this, "欢迎" + session.getUser().nick, Toast.LENGTH_SHORT).show();
                        Loger.i("TAG", "getUserId():" + session.getUserId());
                        params.clear();
                        params.put("openid", session.getUserId());
                        params.put("username", session.getUser().nick);
                        params.put("type", "taobao");
                        params.put("client", "android");
                        params.put("eamil", "");
                        params.put("key", "");
                        startAnim();
                        new Thread(runnable).start();
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        Loger.i("TAG", message);
                        Toast.makeText(Login_otherActivity.this, message + "授权取消", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**必须在onActivityResult中设置回调*/
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Once any flow has left a non-empty userkey in preferences, this screen closes on resume
     * instead of offering login again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!app.getPreferences().getString("userkey", "").equals("")) {
            finish();
        }
    }

    /**
     * Runs after a successful login. It posts TRUE_BABY with the baby-list map, or FALSE_BABY with
     * no object when MybabyList returns null.
     */
    Runnable runnable_getbaby = new Runnable() {
        @Override
        public void run() {

            HashMap<String, Object> result = MyControl.MybabyList(params);
            Message msg = handler.obtainMessage();
            if (result != null) {
                msg.what = TRUE_BABY;
                msg.obj = result;
                handler.sendMessage(msg);
            } else {
                msg.what = FALSE_BABY;
                handler.sendMessage(msg);
            }
        }
    };
    /**
     * Name of the last tapped ShareSDK platform; it stays empty until a platform button is
     * pressed.
     */
    private String action = "";

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        Loger.i("TAG union_id ", "" + res.get("unionid"));
        UIHandler.sendMessage(msg, this);
        Message msg1 = new Message();
        msg1.what = MSG_TOAST;
        msg1.obj = res;
        UIHandler.sendMessage(msg1, this);
    }

    @Override
    public void onError(Platform palt, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = palt;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Messages left at what 0 land here, and arg1 1, 2 or 3 chooses the success, failure
            // or cancel text after the platform name.
            default: {
                Platform plat = (Platform) msg.obj;
                String text = "";
                switch (msg.arg1) {
                    case 1:
                        text = plat.getName() + "授权成功";
                        break;
                    case 2:
                        text = plat.getName() + "授权失败";
                        break;
                    case 3:
                        text = plat.getName() + "授权取消";
                        break;
                }
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_TOAST: {
                // Here action is the String field set in onClick, not the int from onComplete, so
                // the profile comes from the platform the user tapped.
                Platform pf = ShareSDK.getPlatform(this, action);
                Loger.i("TAG use_id", pf.getDb().getUserId());
                Loger.i("TAG use_name", pf.getDb().getUserName());
                Loger.i("TAG use_icon", pf.getDb().getUserIcon());
                Loger.i("TAG union_id", pf.getDb().get("unionid"));
                params.clear();
                Loger.i("TAG", "pf.getName():" + pf.getName() + ",Wechat.NAME:" + Wechat.NAME);
                // WeChat sends its unionid as openid, while QQ and Sina Weibo send their user id.
                if (pf.getName().equals(Wechat.NAME)) {
                    params.put("openid", pf.getDb().get("unionid"));
                } else {
                    params.put("openid", pf.getDb().getUserId());
                }
                params.put("username", pf.getDb().getUserName());

                // Sina Weibo is sent as type "sina"; other platforms send their ShareSDK name
                // unchanged, for example QQ.NAME.
                if (pf.getName().equals("SinaWeibo")) {
                    params.put("type", "sina");
                } else {
                    params.put("type", pf.getName());
                }
                params.put("client", "android");
                params.put("eamil", "");
                params.put("key", "");
                // Shows the spinner and then reuses the same runnable as the Taobao path, so the
                // reply reaches the TRUE case in onCreate's handler.
                startAnim();
                new Thread(runnable).start();
            }
            break;
        }
        return false;
    }

}
