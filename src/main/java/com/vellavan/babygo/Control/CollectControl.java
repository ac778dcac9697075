/*
 * Wraps the member-favorites endpoints as static calls that keep no state. Each sends params
 * through Http_Value to one relative path and returns a map whose Boolean "result" says whether
 * the call worked, with "error" (and "login" from the server) on failure. Listing parses rows into
 * maps; adding and removing report only the flag.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装我的收藏控制类
 * 
 */
public class CollectControl {

    /**
     * 获取我的收藏列表
     */
    public static HashMap<String, Object> MyCollectList(Map<String, String> params) {
        // Holds "result" and then either "arraylist" or the error keys, the same shape
        // AddressControl returns.
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas("获取收藏列表", params,
                        "mobile/index.php?act=member_favorites&op=favorites_list");
        if ((Boolean) rmap.get("result")) {
            try {
                // A missing or non-array "favorites_list" throws into the catch. An empty array
                // gives an empty list with result true.
                JSONArray jsonArray = ((JSONObject) rmap.get("datas"))
                        .getJSONArray("favorites_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes optJSONObject return null and the next line
                    // throw, failing the whole call. Missing keys become empty strings through
                    // optString.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String store_id = jsonObject.optString("store_id");
                    String fav_id = jsonObject.optString("fav_id");
                    String goods_id = jsonObject.optString("goods_id");
                    String goods_name = jsonObject.optString("goods_name");
                    String goods_image = jsonObject.optString("goods_image");
                    // Both goods_image and goods_image_url are copied as sent; neither is derived
                    // from the other here.
                    String goods_image_url = jsonObject
                                            .optString("goods_image_url");
                    String goods_price = jsonObject.optString("goods_price");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("store_id", store_id);
                    map.put("fav_id", fav_id);
                    map.put("goods_id", goods_id);
                    map.put("goods_name", goods_name);
                    map.put("goods_image", goods_image);
                    map.put("goods_image_url", goods_image_url);
                    map.put("goods_price", goods_price);
                    // Every row carries the same drawable resource id under "defaultImg", whatever
                    // the reply contains.
                    map.put("defaultImg", R.drawable.icon);
                    listItem.add(map);
                }
                resultmap.put("result", true);
                resultmap.put("arraylist", listItem);
            } catch (Exception e) {
                // Rows built before an exception are dropped, and no "arraylist" key is set.
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        } else {
            resultmap.put("result", false);
            // Only this branch sets "login"; after a caught exception it is absent.
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /**
     * 添加收藏
     */
    public static HashMap<String, Object> Add_Collect(Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        // Adding and removing go through GetHttpDatas1 and read only the reply's "result", "login"
        // and "error" keys.
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas1("添加收藏", params,
                        "mobile/index.php?act=member_favorites&op=favorites_add");
        if ((Boolean) rmap.get("result")) {
            try {
                resultmap.put("result", true);
            } catch (Exception e) {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        } else {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /**
     * 删除收藏
     */
    public static HashMap<String, Object> Del_Collect(Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        // All request content comes from params; the reply carries no data this method reads.
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas1("删除收藏", params,
                        "mobile/index.php?act=member_favorites&op=favorites_del");
        if ((Boolean) rmap.get("result")) {
            try {
                resultmap.put("result", true);
            } catch (Exception e) {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        } else {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }
}
