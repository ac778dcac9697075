/*
 * Wraps the member-address endpoints of the mobile server as static calls. Each call sends the
 * caller's params through Http_Value to one relative path and turns the reply into a plain result
 * map. Each method reads the reply's "result" flag: when it is true, the method parses the "datas"
 * JSONObject where it needs to; when it is false, it copies the "login" and "error" strings. Each
 * returned map carries a Boolean under "result". A parse failure sets it to false with a fixed
 * error text and logs the exception. The methods keep no state and can be called in any order.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装收货地址List管理类
 * 
 */
public class AddressControl {

    /**
     * 获取我的收货地址列表
     * 
     */
    public static HashMap<String, Object> MyAddressList(Map<String, String> params) {
        // Ends up holding "result" plus either "arraylist" on success or "error" (with "login"
        // when the server reported failure).
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // The first argument is a descriptive string and the third is a path relative to the
        // server base used inside Http_Value. The reply map holds "result" and, on success, a
        // JSONObject under "datas".
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas("获取收货地址列表", params,
                        "mobile/index.php?act=member_address&op=address_list");
        // Only a true flag leads to parsing. A failure reported by the server is passed through in
        // the else branch.
        if ((Boolean) rmap.get("result")) {// 正常
            try {
                // getJSONArray throws when "address_list" is missing or is not an array, which
                // lands in the catch and fails the call. An empty array gives result true with an
                // empty list.
                JSONArray jsonArray = ((JSONObject) rmap.get("datas"))
                        .getJSONArray("address_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // optString calls below would then throw into the catch, failing the whole
                    // list rather than skipping one row. optString gives an empty string for a
                    // missing key, so every row has all ten keys.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String city_id = jsonObject.optString("city_id");
                    String area_id = jsonObject.optString("area_id");
                    String address = jsonObject.optString("address");
                    String address_id = jsonObject.optString("address_id");
                    String true_name = jsonObject.optString("true_name");
                    String is_default = jsonObject.optString("is_default");
                    String mob_phone = jsonObject.optString("mob_phone");
                    String tel_phone = jsonObject.optString("tel_phone");
                    String area_info = jsonObject.optString("area_info");
                    String member_id = jsonObject.optString("member_id");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("city_id", city_id);
                    map.put("area_id", area_id);
                    map.put("address", address);
                    map.put("address_id", address_id);
                    map.put("true_name", true_name);
                    map.put("is_default", is_default);
                    map.put("mob_phone", mob_phone);
                    map.put("tel_phone", tel_phone);
                    map.put("area_info", area_info);
                    map.put("member_id", member_id);
                    // The raw element is kept as well, so a caller can read fields not copied
                    // above.
                    map.put("json", jsonObject);
                    listItem.add(map);
                }
                // Set only after the loop completes, so a half-built list is never reported as
                // success.
                resultmap.put("result", true);
                resultmap.put("arraylist", listItem);
            } catch (Exception e) {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        } else {
            resultmap.put("result", false);
            // This branch copies the server's "login" and "error" values as strings. The catch
            // branch above sets only "error", so callers cannot count on "login" being present
            // when "result" is false.
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /**
     * 获取地区信息列表
     */
    public static HashMap<String, Object> MyAreaList(Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas("获取地区信息列表", params,
                        "mobile/index.php?act=member_address&op=area_list");
        if ((Boolean) rmap.get("result")) {
            try {
                // Same failure rule as the address list: a missing or non-array "area_list" throws
                // into the catch.
                JSONArray jsonArray = ((JSONObject) rmap.get("datas"))
                        .getJSONArray("area_list");
                // Two parallel arrays sized to the reply, where id[i] and data[i] describe the
                // same area. For example, a reply of three areas gives both arrays length 3, with
                // area 0's id in id[0] and its name in data[0].
                String id[] = new String[jsonArray.length()];
                String data[] = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    String area_id = jsonObj.optString("area_id");
                    String area_name = jsonObj.optString("area_name");
                    id[i] = area_id;
                    data[i] = area_name;
                }
                // Names go under "data" and ids under "id". When the server returns no areas, both
                // arrays have length 0 rather than being absent.
                resultmap.put("result", true);
                resultmap.put("data", data);
                resultmap.put("id", id);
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
     * 添加收货地址
     */
    public static HashMap<String, Object> Add_Address(
            Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas("添加收货地址", params,
                        "mobile/index.php?act=member_address&op=address_add");
        // A successful add returns only the flag; nothing under "datas" is read.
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
     * 获取收货地址信息
     */
    public static HashMap<String, Object> GetAddressInfo(
            Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas("收货地址详情", params,
                        "mobile/index.php?act=member_address&op=address_info");
        if ((Boolean) rmap.get("result")) {
            try {
                // The flag is set before parsing. If getJSONObject then throws, the catch
                // overwrites it with false, so the final value still matches the outcome.
                resultmap.put("result", true);
                JSONObject jsonobj = ((JSONObject) rmap.get("datas"))
                        .getJSONObject("address_info");
                // Stored under the upper-case key "JSON", unlike the lower-case "json" that
                // MyAddressList uses per row; callers must use the exact key.
                resultmap.put("JSON", jsonobj);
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
     * 修改收货地址
     */
    public static HashMap<String, Object> Edit_Address(
            Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        // Editing and deleting go through GetHttpDatas1 rather than GetHttpDatas, but read the
        // same "result", "login" and "error" keys from its reply.
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas1("修改收货地址", params,
                        "mobile/index.php?act=member_address&op=address_edit");
        // As with adding, success returns only the flag.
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
     * 删除收货地址
     */
    public static HashMap<String, Object> Del_Address(
            Map<String, String> params) {
        HashMap<String, Object> resultmap = new HashMap<String, Object>();
        // All request content comes from params; this method adds nothing to it and reads no data
        // from the reply.
        HashMap<String, Object> rmap = Http_Value
                .GetHttpDatas1("删除收货地址", params,
                        "mobile/index.php?act=member_address&op=address_del");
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
