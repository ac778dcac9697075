/*
 * Wraps the member invoice endpoints: listing saved invoices, fetching the allowed invoice
 * contents, adding and deleting. Every method sends the caller's map to an Http_Value request
 * helper and checks the Boolean "result". Listings are flattened into plain maps or lists. Add and
 * delete report only success. On a false result only "error" is copied, and no "login" key is set.
 * Delete goes through GetHttpDatas1, and the other three go through GetHttpDatas.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceControl {
	/**
	 * On success, "arraylist" holds one map per invoice with inv_id, inv_title and inv_content
	 * strings, in array order.
	 */
	public static HashMap<String, Object> MyInvoiceList(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取发票列表", map,
				"mobile/index.php?act=member_invoice&op=invoice_list");
		if ((Boolean) rmap.get("result")) {
			try {
				JSONObject obj = (JSONObject) rmap.get("datas");
				JSONArray jsonArray = obj.getJSONArray("invoice_list");
				// optString yields "" for any field the server leaves out, so missing fields come
				// through as empty strings rather than nulls.
				for (int i = 0; i < jsonArray.length(); i++) { // 遍历JSONArray
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String inv_id = jsonObject.optString("inv_id");// 设置发票id
					String inv_title = jsonObject.optString("inv_title");// 设置发票抬头
					String inv_content = jsonObject.optString("inv_content");// 设置发票内容
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("inv_id", inv_id);
					map1.put("inv_title", inv_title);
					map1.put("inv_content", inv_content);
					listItem.add(map1);
				}
			} catch (Exception e) {
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
				Loger.e("TAG", e);
			}
			resultmap.put("result", true);
			resultmap.put("arraylist", listItem);
		} else {
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * On success, "data" is a List of strings, one per invoice_content_list element, in array
	 * order.
	 */
	public static HashMap<String, Object> GetInvoiceContentList(
			Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取发票内容列表", map,
				"mobile/index.php?act=member_invoice&op=invoice_content_list");
		if ((Boolean) rmap.get("result")) {

			try {
				JSONObject obj = (JSONObject) rmap.get("datas");
				JSONArray jsonArray = obj.getJSONArray("invoice_content_list");
				List<String> data = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					Loger.i("TAG", "area_name:" + jsonArray.get(i).toString());
					// Each element is turned into text with toString, so a non-string element
					// keeps its JSON text form; for example, the number 12 becomes "12".
					data.add(jsonArray.get(i).toString());
				}
				resultmap.put("result", true);
				resultmap.put("data", data);
			} catch (Exception e) {
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
				Loger.e("TAG", e);
			}
		} else {
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * The server payload is not read; success depends only on the helper's flag, and the try block
	 * guards a single put.
	 */
	public static HashMap<String, Object> Add_Invoice(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("添加发票", map,
				"mobile/index.php?act=member_invoice&op=invoice_add");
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
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * Like Add_Invoice, this reads only the success flag, but it sends the request through
	 * GetHttpDatas1.
	 */
	public static HashMap<String, Object> Del_Invoice(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("删除发票", map,
				"mobile/index.php?act=member_invoice&op=invoice_del");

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
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
}
