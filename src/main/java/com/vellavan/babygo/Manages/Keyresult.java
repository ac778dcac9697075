/*
 * Reads the "login" entry of a result map to decide whether the user counts as logged in, and
 * keeps the activity the result belongs to for callers to retrieve.
 */
package com.vellavan.babygo.Manages;

import android.app.Activity;

import java.util.HashMap;

/*
 * 解析key值
 */
public class Keyresult {

    private Boolean islogin = true;
    private Activity acitvity;

    public Keyresult(HashMap<String, Object> result, Activity activity) {


        // A missing key leaves islogin true. Only a value whose string form is exactly "0" marks
        // logged out, so both the Integer 0 and the String "0" match.
        if (result.containsKey("login") && result.get("login").toString().equals("0")) {
            islogin = false;
        }
        acitvity = activity;
    }

    public Boolean isLogin() {
        return islogin;
    }

    public Activity getAcitvity() {
        return acitvity;
    }
}
