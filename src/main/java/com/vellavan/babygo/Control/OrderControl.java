/*
 * Each static method sends one request through Http_Value, passing a log label, the caller's
 * parameters and a fixed mobile endpoint path, then reshapes the returned map. List calls return
 * an ArrayList of per-record HashMaps, detail calls copy chosen fields into the top-level map, and
 * action calls pass on only the success flag and sometimes the raw datas value. The methods share
 * no state and each builds a fresh map, so they can be called in any order. All of them read
 * result, and on failure error and login, from the Http_Value map without null checks outside any
 * try, so that map must always carry those keys.
 */
package com.vellavan.babygo.Control;

import android.util.Log;

import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * These are static wrappers over the member order, refund, return and ID card endpoints, and each
 * call returns a new map holding "result". On failure the map also gets "error", and "login" when
 * the server reported the error. Most methods store result as a Boolean, but AddCardId and
 * ChangeCardId store the strings "true" and "false".
 */
public class OrderControl
{
    public static HashMap<String, Object> MyOrderList(Map<String, String> httpParams)
    {
        // The map returned to the caller holds result, plus hasmore and arraylist on success, or
        // error and sometimes login on failure.
        HashMap<String, Object> resultmap = new HashMap<>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取订单列表", httpParams,
                "mobile/index.php?act=member_order&op=order_list");
        // This logs the whole raw response map at info level before result is checked, so it runs
        // on both success and failure.
        Log.i("asdasdadsad", rmap.toString());
        // Unboxing the Boolean throws a NullPointerException if Http_Value left result unset,
        // because this check sits outside the try.
        if ((Boolean) rmap.get("result"))
        {
            try
            {
                // datas is cast straight to JSONObject rather than parsed from text, so any other
                // type throws ClassCastException and the catch turns it into result false.
                JSONArray jsonArray = ((JSONObject) rmap.get("datas")).getJSONArray("order_group_list");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String pay_sn = jsonObject.optString("pay_sn");
                    String add_time = jsonObject.optString("add_time");
                    // optString turns a nested order_list value into its JSON text and gives ""
                    // when the key is absent. The full group object is also kept under json so
                    // callers can read nested fields without parsing again.
                    String order_list = jsonObject.optString("order_list");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("pay_sn", pay_sn);
                    map.put("add_time", add_time);
                    map.put("order_list", order_list);
                    map.put("json", jsonObject);
                    listItem.add(map);
                }
                // result is set only after the loop, so a parse failure part way through never
                // reports success alongside a partial list.
                resultmap.put("result", true);
                // hasmore is copied as whatever object Http_Value stored, and is null if it stored
                // none.
                resultmap.put("hasmore", rmap.get("hasmore"));
                resultmap.put("arraylist", listItem);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            // Calling toString on login and error outside the try means a failure map without
            // either key throws instead of returning.
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    public static HashMap<String, Object> Order_cancle(Map<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("取消订单", httpParams,
                "mobile/index.php?act=member_order&op=order_cancel");
        // Only the result flag is used; nothing from the server payload is read on success.
        if ((Boolean) rmap.get("result"))
        {
            try
            {
                // This put cannot throw, so the catch below never fills in error in practice.
                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    public static HashMap<String, Object> Order_receive(Map<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("确认收货", httpParams,
                "mobile/index.php?act=member_order&op=order_receive");
        // As with cancelling, success depends only on the result flag, and no payload fields are
        // read.
        if ((Boolean) rmap.get("result"))
        {
            try
            {
                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /**
     * 获取订单详情
     */
    public static HashMap<String, Object> GetOrderDatil(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取订单详情", httpParams,
                "mobile/index.php?act=member_order&op=view");
        // On success the detail fields sit at the top level of resultmap, and the goods lines go
        // under listItem.
        if ((Boolean) rmap.get("result"))
        {
            try
            {
                // datas is turned back into text and reparsed, so it works whether Http_Value
                // stored a JSONObject or a JSON string.
                JSONObject jsonobj = new JSONObject(rmap.get("datas").toString());
                JSONObject objdatas = jsonobj.getJSONObject("order_info");
                // JSONObject.get throws on a missing key, so any absent order_info field fails the
                // whole call with the generic server error.
                resultmap.put("order_id", objdatas.get("order_id"));
                resultmap.put("order_sn", objdatas.get("order_sn"));
                resultmap.put("state_desc", objdatas.get("state_desc"));
                resultmap.put("shipping_fee", objdatas.get("shipping_fee"));
                resultmap.put("lock_state", objdatas.get("lock_state"));
                resultmap.put("order_amount", objdatas.get("order_amount"));
                resultmap.put("pay_sn", objdatas.get("pay_sn"));
                // 下单时间
                long add_time = Long.parseLong(objdatas.get("add_time").toString());
                // SimpleDateFormat uses the device's default time zone and locale, so the same
                // timestamp can show a different clock time on different devices.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // add_time is in seconds and Date needs milliseconds, so it is multiplied by 1000;
                // for example 1500 becomes 1,500,000 ms. Doing the multiply in long avoids int
                // overflow.
                resultmap.put("add_time", sdf.format(new Date(add_time * 1000L)));
                // 支付时间
                long pay_time = Long.parseLong(objdatas.get("payment_time").toString());
                // Any payment_time that is not a plain number makes parseLong throw, which fails
                // the whole detail call even though all the earlier fields were read.
                resultmap.put("pay_time", sdf.format(new Date(pay_time * 1000L)));

                // Keys already put before an exception stay in resultmap, so callers must check
                // result before trusting any field.
                resultmap.put("store_name", objdatas.get("store_name"));

                // 收货人信息
                resultmap.put("reciver_name",
                        objdatas.getJSONObject("extend_order_common").get("reciver_name"));

                // Every literal "&nbsp" sequence is removed from the address text.
                resultmap.put("address", objdatas.getJSONObject("extend_order_common")
                        .getJSONObject("reciver_info").get("address").toString()
                        .replace("&nbsp", ""));

                // Every comma is stripped from the phone text, so "12,34" becomes "1234".
                resultmap.put("phone", objdatas.getJSONObject("extend_order_common")
                        .getJSONObject("reciver_info").get("phone").toString()
                        .replace(",", ""));

                JSONArray jsonArray = objdatas.getJSONArray("extend_order_goods");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String goods_name = jsonObject.optString("goods_name");
                    String goods_price = jsonObject.optString("goods_price");
                    String goods_num = jsonObject.optString("goods_num");
                    String goods_image = jsonObject.optString("goods_image");
                    String goods_recid = jsonObject.optString("rec_id");
                    String goods_id = jsonObject.optString("goods_id");
                    // extend_refund is kept as JSON text via optString, or "" when the goods line
                    // has none.
                    String extend_refund = jsonObject.optString("extend_refund");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("goods_name", goods_name);
                    map.put("goods_price", goods_price);
                    map.put("extend_refund", extend_refund);
                    map.put("goods_num", goods_num);
                    map.put("goods_image", goods_image);
                    map.put("rec_id", goods_recid);
                    map.put("goods_id", goods_id);

                    listItem.add(map);
                }
                // The goods list is stored before result, and an exception in the loop leaves
                // listItem unset.
                resultmap.put("listItem", listItem);

                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /*
     * 获取退款列表
	 */
    public static HashMap<String, Object> GetReturnMoney(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        // The page and curpage values are fixed in the URL itself, whatever httpParams holds.
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("退款列表", httpParams,
                "mobile/index.php?act=member_refund&op=getList&page=10&curpage=1");

        if ((Boolean) rmap.get("result"))
        {
            try
            {
                // As in the order detail, datas is reparsed from its string form before
                // refund_list is read.
                JSONObject jsonobj = new JSONObject(rmap.get("datas").toString());
                JSONArray jsonArray = jsonobj.getJSONArray("refund_list");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String order_paysn = jsonObject.optString("order_sn");
                    String refundsn = jsonObject.optString("refund_sn");
                    String refundtype = jsonObject.optString("refund_type");
                    String add_time = jsonObject.optString("add_time");
                    String buyer_message = jsonObject.optString("buyer_message");
                    String sellerstatetext = jsonObject.optString("seller_state_text");
                    String refundstatetext = jsonObject.optString("refund_state_text");
                    String seller_message = jsonObject.optString("seller_message");
                    String refund_amount = jsonObject.optString("refund_amount");
                    String refund_id = jsonObject.optString("refund_id");
                    String goods_id = jsonObject.optString("goods_id");
                    String seller_state = jsonObject.optString("seller_state");
                    // Top-level fields use optString, so a missing one becomes "" instead of
                    // failing the record.
                    String refund_state = jsonObject.optString("refund_state");
                    //多商品 or 单商品
                    ArrayList<HashMap<String, Object>> goodsItem = new ArrayList<>();
                    // goods_id "0" takes the multi-goods branch, which reads the order_goods
                    // array; any other value, including "" from a missing key, reads one item from
                    // the refund record itself.
                    if (goods_id.equals("0"))
                    {
                        // getJSONArray and getString throw on missing keys, so one malformed
                        // refund fails the entire list.
                        JSONArray jsonArr = jsonObject.getJSONArray("order_goods");
                        for (int j = 0; j < jsonArr.length(); j++)
                        {
                            JSONObject jsonObj = jsonArr.getJSONObject(j);
                            String goods_image_url = jsonObj.getString("goods_image_url");
                            String goods_name = jsonObj.getString("goods_name");
                            String goods_price = jsonObj.getString("goods_price");
                            String goods_num = jsonObj.getString("goods_num");
                            HashMap<String, Object> goodsMap = new HashMap<>();
                            goodsMap.put("goods_image_url", goods_image_url);
                            goodsMap.put("goods_name", goods_name);
                            goodsMap.put("goods_price", goods_price);
                            goodsMap.put("goods_num", goods_num);
                            goodsItem.add(goodsMap);
                        }
                    }
                    else if (!goods_id.equals("0"))
                    {
                        String goods_image_url = jsonObject.getString("goods_image_url");
                        String goods_name = jsonObject.getString("goods_name");
                        // For a single-goods refund the shown price is the refund amount, not a
                        // unit price.
                        String goods_price = jsonObject.getString("refund_amount");
                        String goods_num = jsonObject.getString("goods_num");
                        HashMap<String, Object> goodsMap = new HashMap<>();
                        goodsMap.put("goods_image_url", goods_image_url);
                        goodsMap.put("goods_name", goods_name);
                        goodsMap.put("goods_price", goods_price);
                        goodsMap.put("goods_num", goods_num);
                        goodsItem.add(goodsMap);
                    }

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("order_paysn", order_paysn);
                    map.put("refund_sn", refundsn);
                    map.put("refund_type", refundtype);
                    map.put("seller_state_text", sellerstatetext);
                    map.put("refund_state_text", refundstatetext);
                    map.put("add_time", add_time);
                    map.put("buyer_message", buyer_message);
                    map.put("seller_message", seller_message);
                    map.put("refund_amount", refund_amount);
                    map.put("refund_id", refund_id);
                    // goods_item always holds a list: one entry per order_goods element, or
                    // exactly one entry in the single-goods case.
                    map.put("goods_item", goodsItem);
                    map.put("refund_state", refund_state);
                    map.put("seller_state", seller_state);

                    listItem.add(map);
                }

                resultmap.put("hasmore", rmap.get("hasmore"));
                resultmap.put("listItem", listItem);

                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                // A parse failure here reports "暂无记录" rather than the generic server error the
                // other methods use.
                resultmap.put("error", "暂无记录");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /**
     * 退货列表
     */
    public static HashMap<String, Object> GetReturnGoods(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        // Like the refund list, the page and curpage values are fixed in the URL.
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("退货列表", httpParams,
                "mobile/index.php?act=member_return&op=getList&page=10&curpage=1");

        if ((Boolean) rmap.get("result"))
        {
            try
            {
                JSONObject jsonobj = new JSONObject(rmap.get("datas").toString());
                JSONArray jsonArray = jsonobj.getJSONArray("return_list");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String order_paysn = jsonObject.optString("order_sn");
                    String refundsn = jsonObject.optString("refund_sn");
                    String goodsname = jsonObject.optString("goods_name");
                    String goods_image = jsonObject.optString("goods_image_url");
                    String goods_state = jsonObject.optString("goods_state");
                    String refundtype = jsonObject.optString("refund_type");
                    String add_time = jsonObject.optString("add_time");
                    String goods_num = jsonObject.optString("goods_num");
                    String buyer_message = jsonObject.optString("buyer_message");
                    String sellerstatetext = jsonObject.optString("seller_state_text");
                    String refundstatetext = jsonObject.optString("refund_state_text");
                    String seller_message = jsonObject.optString("seller_message");
                    String refund_amount = jsonObject.optString("refund_amount");
                    String refund_id = jsonObject.optString("refund_id");
                    String order_lock = jsonObject.optString("order_lock");
                    String seller_state = jsonObject.optString("seller_state");

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("goods_name", goodsname);
                    map.put("order_lock",order_lock);
                    map.put("seller_state", seller_state);
                    // refund_state is read inline with optString, so a missing value becomes "".
                    map.put("refund_state", jsonObject.optString("refund_state"));
                    map.put("order_paysn", order_paysn);
                    map.put("refund_sn", refundsn);
                    map.put("goods_image", goods_image);
                    map.put("refund_type", refundtype);
                    map.put("goods_state", goods_state);
                    map.put("seller_state_text", sellerstatetext);
                    map.put("refund_state_text", refundstatetext);
                    map.put("add_time", add_time);
                    map.put("goods_num", goods_num);
                    map.put("buyer_message", buyer_message);
                    map.put("seller_message", seller_message);
                    map.put("refund_amount", refund_amount);
                    map.put("refund_id", refund_id);

                    // Each return record becomes one flat map. Unlike the refund list, no nested
                    // goods list is built.
                    listItem.add(map);
                }

                resultmap.put("hasmore", rmap.get("hasmore"));
                resultmap.put("listItem", listItem);

                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /*
    *获取退款列表 查看和取消
    */
    public static HashMap<String, Object> GetReturnItemDetail(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("退款列表-查看/取消", httpParams,
                "mobile/index.php?act=member_refund&op=getOne");

        if ((Boolean) rmap.get("result"))
        {
            try
            {
                JSONObject jsonobj = new JSONObject(rmap.get("datas").toString());
                // The detail is read from the refund object, and every field uses get, so any
                // absent key fails the call.
                JSONObject objdatas = jsonobj.getJSONObject("refund");
                // Each value is stored as a String via toString, and a JSON null is stored as the
                // text "null".
                resultmap.put("order_sn", objdatas.get("order_sn").toString());
                resultmap.put("order_id", objdatas.get("order_id").toString());
                resultmap.put("refund_sn", objdatas.get("refund_sn").toString());
                resultmap.put("goods_name", objdatas.get("goods_name").toString());
                resultmap.put("goods_image", objdatas.get("goods_image").toString());

                resultmap.put("return_type", objdatas.get("return_type").toString());
                resultmap.put("add_time", objdatas.get("add_time").toString());
                resultmap.put("goods_num", objdatas.get("goods_num").toString());
                resultmap.put("buyer_message", objdatas.get("buyer_message").toString());
                resultmap.put("seller_state_text", objdatas.get("seller_state_text").toString());
                resultmap.put("refund_state_text",
                        objdatas.get("refund_state_text").toString());
                resultmap.put("seller_message", objdatas.get("seller_message").toString());
                resultmap.put("refund_amount", objdatas.get("refund_amount").toString());
                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
                Loger.e("TAG", e);
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /**
     * ReturnMoney 申请退款
     */

    public static HashMap<String, Object> ReturnMoney(Map<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("退款处理", httpParams,
                "mobile/index.php?act=member_refund&op=add_refund_all");
        // There is no try here; datas is passed on unchanged and may be null if Http_Value did not
        // set it.
        if ((Boolean) rmap.get("result"))
        {
            resultmap.put("result", true);
            resultmap.put("datas", rmap.get("datas"));
        }
        else
        {
            resultmap.put("result", false);
            // error and login are read in the opposite order from the list methods, but either one
            // being absent still throws.
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }

    /*
     * 申请退货
     */
    public static HashMap<String, Object> ReturnGoods(Map<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        // The endpoint is member_refund add_refund, posted through GetHttpDatas1 with the caller's
        // parameters.
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("修改身份证信息",
                httpParams, "mobile/index.php?act=member_refund&op=add_refund");
        if ((Boolean) rmap.get("result"))
        {
            resultmap.put("result", true);
            // The raw datas object is handed back as is, without parsing.
            resultmap.put("datas", rmap.get("datas"));
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }

    /*
    *获取退货详情 查看和取消
    */
    public static HashMap<String, Object> GetReturnGoodsItemDetail(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("退货列表-查看/取消", httpParams,
                "mobile/index.php?act=member_return&op=getOne");
        if ((Boolean) rmap.get("result"))
        {
            try
            {
                JSONObject jsonobj = new JSONObject(rmap.get("datas").toString());
                // The return detail is read from the returns object, and any missing key ends in
                // result false.
                JSONObject objdatas = jsonobj.getJSONObject("returns");
                resultmap.put("order_sn", objdatas.get("order_sn").toString());
                resultmap.put("order_id", objdatas.get("order_id").toString());
                resultmap.put("refund_sn", objdatas.get("refund_sn").toString());
                resultmap.put("goods_name", objdatas.get("goods_name").toString());
                resultmap.put("goods_image", objdatas.get("goods_image").toString());
                resultmap.put("return_type", objdatas.get("return_type").toString());
                resultmap.put("add_time", objdatas.get("add_time").toString());
                resultmap.put("goods_num", objdatas.get("goods_num").toString());
                resultmap.put("buyer_message", objdatas.get("buyer_message").toString());
                resultmap.put("seller_state_text", objdatas.get("seller_state_text").toString());
                // return_state_text is stored under the refund_state_text key, so callers can read
                // refund and return details with the same keys.
                resultmap.put("refund_state_text", objdatas.get("return_state_text").toString());
                resultmap.put("seller_message", objdatas.get("seller_message").toString());
                resultmap.put("refund_amount", objdatas.get("refund_amount").toString());
                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                // The exception is not logged in this method's catch, so only the error text
                // reaches the caller.
                resultmap.put("error", "服务器返回异常");
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;
    }

    /*
     * 添加身份证信息
    */
    public static HashMap<String, Object> AddCardId(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas("添加身份信息", httpParams,
                "mobile/index.php?act=member_idcard&op=add");
        if ((Boolean) rmap.get("result"))
        {
            // datas must be present on success, since toString runs outside any try.
            String datas = rmap.get("datas").toString();
            // datas is stored as its string form, not the parsed object.
            resultmap.put("result", "true");
            resultmap.put("datas", datas);
        }
        else
        {
            resultmap.put("result", "false");
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }

    /*
     * 修改身份证信息
     */
    public static HashMap<String, Object> ChangeCardId(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("修改身份证信息", httpParams,
                "mobile/index.php?act=member_idcard&op=edit");
        if ((Boolean) rmap.get("result"))
        {
            // Success carries no datas; only the string flag is set.
            resultmap.put("result", "true");
        }
        else
        {
            resultmap.put("result", "false");
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }

    /**
     * 删除身份证信息
     */
    public static HashMap<String, Object> DeleteCardId(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("删除身份信息", httpParams,
                "mobile/index.php?act=member_idcard&op=del");
        if ((Boolean) rmap.get("result"))
        {
            // As in AddCardId, datas must be present on success, because toString runs without a
            // try; the flag here, though, is a Boolean.
            String datas = rmap.get("datas").toString();
            resultmap.put("result", true);
            resultmap.put("datas", datas);
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }

    /*
    *获取身份证列表
    */
    public static HashMap<String, Object> GetCardId(HashMap<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        // This uses a dedicated Http_Value method instead of the generic request helpers, and
        // takes no label or path.
        HashMap<String, Object> rmap = Http_Value.GetCardId(httpParams);
        // Success is recognized only when result is the String "true"; a Boolean true fails equals
        // and takes the failure branch, and a null result throws.
        if (rmap.get("result").equals("true"))
        {
            try
            {
                // The whole response map is wrapped in a JSONObject, so its datas entry must be a
                // JSON object or map that holds an inner datas array. Anything else makes
                // getJSONObject throw, and the catch then reports failure.
                JSONObject jsonObj = new JSONObject(rmap);
                JSONArray jsonArray = jsonObj.getJSONObject("datas").getJSONArray("datas");
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    HashMap<String, Object> map = new HashMap<>();
                    // get throws if a card record lacks user_id, id, names or id_number, which
                    // fails the whole list.
                    map.put("user_id", jsonArray.getJSONObject(i).get("user_id"));
                    map.put("id", jsonArray.getJSONObject(i).get("id"));
                    map.put("names", jsonArray.getJSONObject(i).get("names"));
                    map.put("id_number", jsonArray.getJSONObject(i).get("id_number"));

                    listItem.add(map);
                }
                resultmap.put("listItem", listItem);

                // The string result from Http_Value is turned into a Boolean here, so callers of
                // this method test result as a Boolean.
                resultmap.put("result", true);
            } catch (Exception e)
            {
                resultmap.put("result", false);
                resultmap.put("error", "服务器返回异常");
            }
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("login", rmap.get("login").toString());
            resultmap.put("error", rmap.get("error").toString());
        }
        return resultmap;

    }

    //取消退货申请
    public static HashMap<String, Object> CancelReturnGoods(Map<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("取消退货申请", httpParams,
                "mobile/index.php?act=member_return&op=cancel");
        if ((Boolean) rmap.get("result"))
        {
            // datas must be present on success, because toString runs outside any try and would
            // throw on null.
            String datas = rmap.get("datas").toString();
            resultmap.put("result", true);
            resultmap.put("datas", datas);
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }

    //取消退款申请
    public static HashMap<String, Object> CancelReturnMoney(Map<String, String> httpParams)
    {
        HashMap<String, Object> resultmap = new HashMap<>();
        HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("取消退款申请", httpParams,
                "mobile/index.php?act=member_refund&op=cancel");
        if ((Boolean) rmap.get("result"))
        {
            // This mirrors the return cancellation, but against the member_refund endpoint. datas
            // is again required on success and is returned as text.
            String datas = rmap.get("datas").toString();
            resultmap.put("result", true);
            resultmap.put("datas", datas);
        }
        else
        {
            resultmap.put("result", false);
            resultmap.put("error", rmap.get("error").toString());
            resultmap.put("login", rmap.get("login").toString());
        }
        return resultmap;
    }
}
