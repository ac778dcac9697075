/*
 * Wraps three logistics and return-shipping endpoints. Each method passes the caller's params to
 * Http_Value with a label and a relative path. When the helper's Boolean "result" is true, it
 * reads the JSONObject under "datas" and flattens it into a new HashMap that holds a Boolean
 * "result" plus payload keys. When it is false, it copies the helper's "login" and "error" values
 * as strings. The methods share no state, so they can be called in any order.
 */
package com.vellavan.babygo.Control;

import android.util.Log;

import com.vellavan.babygo.Tools.Http_Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressageControl {
	/**
	 * Returns e_name (carrier name), codenumber (tracking number) and listItem, which holds one
	 * map per tracking event with time, location, context and ftime strings, in the order the
	 * server sent them.
	 */
	public static HashMap<String, Object> GetExpressage(
			Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		String e_name;
		String codenumber;
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取物流", params,
				"mobile/index.php?act=member_order&op=get_express");
		// The helper's flag chooses between parsing the payload and passing its login and error
		// values through.
		if ((Boolean) rmap.get("result")) {

			try {
				JSONObject jsonOb = (JSONObject) rmap.get("datas");

				// optString gives "" for a missing key, so the scalar fields never throw; only the
				// array lookups below can.
				e_name = jsonOb.optString("e_name");// 获取物流公司名称
				codenumber = jsonOb.optString("nu");// 获取快递单号
				// getJSONArray throws when "data" is missing or is not an array, which sends
				// control to the catch before any payload key is stored.
				JSONArray jsonArray = jsonOb.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String time = jsonObject.optString("time");// 时间
					String location = jsonObject.optString("location");// 地区
					String context = jsonObject.optString("context");// 描述
					String ftime = jsonObject.optString("ftime");// 显示的时间
					map.put("time", time);
					map.put("location", location);
					map.put("context", context);
					map.put("ftime", ftime);
					listItem.add(map);
				}
				// The payload keys are written only after the whole loop succeeds, so a failure on
				// one element leaves no partial list in the result.
				resultmap.put("result", true);
				resultmap.put("e_name", e_name);
				resultmap.put("codenumber", codenumber);
				resultmap.put("listItem", listItem);
				Log.i("resultmap", resultmap.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				// This path sets no "login" key, so on a parse failure a caller reading "login"
				// gets null.
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
			}

		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * 退款列表物流
	 * @param params
	 */
	public static HashMap<String, Object> GetConsignment(
			Map<String, String> params) {
		// Returns refund_id from datas.returns and listItem, which holds one id/e_name map per
		// entry of the datas.express object.
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("退货列表-发货", params,
				"mobile/index.php?act=member_return&op=ship");
		if ((Boolean) rmap.get("result")) {
			JSONObject jsonObject = (JSONObject) rmap.get("datas");
			JSONObject jsonReturns = jsonObject.optJSONObject("returns");
			// refund_id is read before the express entries, so it is returned even when that list
			// ends up empty.
			String refund_id = jsonReturns.optString("refund_id");
			JSONObject jsonObj = jsonObject.optJSONObject("express");
			try {
				// The keys of "express" are only used to look up each entry. The id returned to
				// the caller comes from the entry's own "id" field. A missing or empty "express"
				// gives an empty list.
				JSONArray jsonArray = jsonObj == null ? null : jsonObj.names();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					String key = jsonArray.get(i).toString();
					JSONObject jsonExp = jsonObj.optJSONObject(key);
					String id = jsonExp.optString("id");
					String e_name = jsonExp.optString("e_name");
					map.put("id", id);
					map.put("e_name", e_name);
					listItem.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The success flag is set even if a JSONException stopped the loop part way; in that
			// case listItem holds only the entries read before the failure.
			resultmap.put("result", true);
			resultmap.put("refund_id", refund_id);
			resultmap.put("listItem", listItem);
			Log.i("resultmap", resultmap.toString());

		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * The result is written as a Boolean; on failure with "error" and "login".
	 */
	public static HashMap<String, Object> AffirmConsignment(
			HashMap<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		// Only the helper's success flag is used; any payload the shipProcess call returns is
		// ignored.
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("退货退款请求", params,
				"mobile/index.php?act=member_return&op=shipProcess");
		if((Boolean) rmap.get("result")){
			resultmap.put("result", true);
		}else{
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error").toString());
			resultmap.put("login", rmap.get("login").toString());
		}
		return resultmap;
	}
}
