/*
 * Wraps the member shipping-address endpoints: list, area lookup, add, detail, edit and delete.
 * Each method hands the caller's map to an Http_Value helper, checks its Boolean "result" and
 * builds a fresh result map. On failure it copies only "error". Only the list, area and detail
 * calls parse "datas". Add, edit and delete return just the flag, and edit and delete go through
 * GetHttpDatas1 rather than GetHttpDatas.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginControl {
	/******************* 我的收货地址 start ******************/
	public static HashMap<String, Object> MyAddressList(Map<String, String> map) {
		// On success, "arraylist" holds one map per address with ten string fields copied from the
		// entry. It also holds the entry's own JSONObject under "json", so callers can reach
		// fields that are not copied here.
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("联合登陆", map,
				"mobile/index.php?act=member_address&op=address_list");
		if ((Boolean) rmap.get("result")) {
			try {
				JSONObject obj = (JSONObject) rmap.get("datas");
				JSONArray jsonArray = obj.getJSONArray("address_list");
				for (int i = 0; i < jsonArray.length(); i++) { // 遍历JSONArray
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					String city_id = jsonObject.optString("city_id");// 设置城市id
					String area_id = jsonObject.optString("area_id");// 设置区域id
					String address = jsonObject.optString("address");// 设置地址
					String address_id = jsonObject.optString("address_id");// 设置地址id
					String true_name = jsonObject.optString("true_name");// 设置收货人姓名
					// is_default is kept as the server's string value and is not converted to a
					// boolean.
					String is_default = jsonObject.optString("is_default");// 设置是否为默认收货地址
					String mob_phone = jsonObject.optString("mob_phone");// 设置手机号码
					String tel_phone = jsonObject.optString("tel_phone");// 设置电话号码
					String area_info = jsonObject.optString("area_info");// 设置区域名称
					String member_id = jsonObject.optString("member_id");// 设置会员id
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("city_id", city_id);
					map1.put("area_id", area_id);
					map1.put("address", address);
					map1.put("address_id", address_id);
					map1.put("true_name", true_name);
					map1.put("is_default", is_default);
					map1.put("mob_phone", mob_phone);
					map1.put("tel_phone", tel_phone);
					map1.put("area_info", area_info);
					map1.put("member_id", member_id);
					map1.put("json", jsonObject);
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
	/**************** 获取地址信息 start *******************/
	public static HashMap<String, Object> MyAreaList(Map<String, String> map) {
		// Returns two parallel String arrays, where id[i] and data[i] come from the same area
		// entry. For example, area_list [{area_id:"3",area_name:"A"},{area_id:"7",area_name:"B"}]
		// gives id ["3","7"] and data ["A","B"].
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取地区信息列表", map,
				"mobile/index.php?act=member_address&op=area_list");
		if ((Boolean) rmap.get("result")) {

			try {
				JSONObject obj = (JSONObject) rmap.get("datas");
				JSONArray jsonArray = obj.getJSONArray("area_list");
				// Both arrays are sized to the JSON array length before the loop, so every index
				// is filled and the pairs stay aligned; a missing field leaves "" at its position.
				String[] id = new String[jsonArray.length()], data = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);
					String area_id = jsonObj.optString("area_id");// 地区id
					String area_name = jsonObj.optString("area_name");// 地区名称
					id[i] = area_id;
					data[i] = area_name;
				}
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
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**************** 添加收货地址 start *******************/
	public static HashMap<String, Object> Add_Address(Map<String, String> map) {
		// The server payload is not read; success depends only on the helper's flag.
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("添加收货地址", map,
				"mobile/index.php?act=member_address&op=address_add");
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
	/**************** 收货地址详情 start *******************/
	public static HashMap<String, Object> GetAddressInfo(
			Map<String, String> map) {
		// Returns the raw address_info JSONObject under the upper-case key "JSON", not as a
		// flattened map.
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("收货地址详情", map,
				"mobile/index.php?act=member_address&op=address_info");
		if ((Boolean) rmap.get("result")) {

			try {
				// "result" is set to true before parsing; if getJSONObject throws, the catch
				// overwrites it with false and no "JSON" key is stored.
				resultmap.put("result", true);
				JSONObject obj = (JSONObject) rmap.get("datas");
				JSONObject jsonobj = obj.getJSONObject("address_info");
				resultmap.put("JSON", jsonobj);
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
	/**************** 编辑收货地址 start *******************/
	public static HashMap<String, Object> Edit_Address(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		// Only the success flag is used; this request goes through GetHttpDatas1.
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("修改收货地址", map,
				"mobile/index.php?act=member_address&op=address_edit");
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
	/**************** 删除收货地址 start *******************/
	public static HashMap<String, Object> Del_Address(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		// Same flag-only handling as Edit_Address, also through GetHttpDatas1.
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas1("删除收货地址", map,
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
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
}
