/*
 * Builds the data for a product list screen and its filter panel from two dedicated Http_Value
 * calls. GetMiketubeDatas turns a page of goods_list entries into maps and passes on the helper's
 * "hasmore" value. GetMiketubeBidDatas turns brand_array and three attr_array groups into four
 * lists that share one map shape, so the same display code can render any of them. The methods
 * share no state and can be called in any order.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MilktubeControl {
	/**
	 * 获取奶粉列表
	 */
	public static HashMap<String, Object> GetMiketubeDatas(
			Map<String, String> map2) {
		// This helper returns a map that carries "hasmore" at its top level next to "result" and
		// "datas".
		HashMap<String, Object> result = Http_Value.GetMiketubeDatas(map2);
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if ((Boolean) result.get("result")) {
			JSONObject jsonObject = (JSONObject) result.get("datas");
			// hasmore comes from the helper's top-level map, not from datas, and is stored as its
			// string form; for example, a Boolean true becomes "true".
			String hasmore = result.get("hasmore").toString();
			JSONArray jsonArray = jsonObject.optJSONArray("goods_list");
			// Items keep the server's goods_list order, and a field the server leaves out comes
			// through as "".
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				String goods_id = jsonObj.optString("goods_id");// 商品id
				String goods_price = jsonObj.optString("goods_price");// 价格
				String goods_marketprice = jsonObj
						.optString("goods_marketprice");// 市场价
				String goods_name = jsonObj.optString("goods_name");// 商品名称
				String goods_storage = jsonObj.optString("goods_storage");// 库存
				String goods_image = jsonObj.optString("goods_image");// 图片路径
				String store_id = jsonObj.optString("store_id");//商家ID
				map.put("goods_id", goods_id);
				map.put("goods_price", goods_price);
				map.put("goods_marketprice", goods_marketprice);
				map.put("goods_name", goods_name);
				map.put("goods_storage", goods_storage);
				map.put("goods_image", goods_image);
				map.put("store_id", store_id);
				// Every item carries the same drawable resource id under defaultImg, next to its
				// goods_image path string.
				map.put("defaultImg", R.drawable.icon);
				listItem.add(map);
			}
			resultmap.put("arraylist", listItem);
			resultmap.put("result", true);
			resultmap.put("hasmore", hasmore);
		} else {
			resultmap.put("result", false);
			resultmap.put("error", result.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * 获取筛选信息
	 */
	public static HashMap<String, Object> GetMiketubeBidDatas(
			Map<String, String> map2) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		// This helper returns the JSON object directly, with no result flag. A missing object or
		// key below raises an exception, which the catch turns into result false.
		JSONObject objdatas = Http_Value.GetMiketubeAidDatas(map2);
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemcd = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemds = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemfhc = new ArrayList<HashMap<String, Object>>();
		try {
			/************* 获取品牌信息start ****************/
			JSONObject brandArray = objdatas.optJSONObject("brand_array");
			// Each brand_id is a key of brand_array, and its display name is that entry's
			// brand_name field.
			JSONArray brandKey = brandArray.names();
			for (int i = 0; i < brandKey.length(); i++) {
				HashMap<String, Object> brandMap = new HashMap<String, Object>();
				String brand_name = brandArray.optJSONObject(
						brandKey.get(i).toString()).optString("brand_name");
				brandMap.put("brand_name", brand_name);
				brandMap.put("brand_id", brandKey.get(i).toString());
				listItem.add(brandMap);
			}
			/********** 奶粉段start ***********/
			JSONObject attrAyyrayfhc = objdatas.getJSONObject("attr_array")
					.getJSONObject("6").optJSONObject("value");
			// The values of attribute group "6" fill listItemfhc. They reuse the
			// brand_name/brand_id keys, so brand_id holds the attribute value key here.
			JSONArray attrfhckey = attrAyyrayfhc.names();
			for (int i = 0; i < attrfhckey.length(); i++) {
				HashMap<String, Object> fhcMap = new HashMap<String, Object>();
				String fhc_name = attrAyyrayfhc
						.optJSONObject(attrfhckey.get(i).toString())
						.optString("attr_value_name");
				fhcMap.put("brand_name", fhc_name);
				fhcMap.put("brand_id", attrfhckey.get(i).toString());
				listItemfhc.add(fhcMap);
			}
			/********** 奶粉段 end ***********/
			/*********** 段数start ***********/
			JSONObject attrAyyrayds = objdatas.getJSONObject("attr_array")
					.getJSONObject("5").optJSONObject("value");
			// The values of attribute group "5" fill listItemds, in the same brand_name/brand_id
			// shape.
			JSONArray attrdskey = attrAyyrayds.names();
			for (int i = 0; i < attrdskey.length(); i++) {
				HashMap<String, Object> dsmap = new HashMap<String, Object>();
				String ds_name = attrAyyrayds
						.optJSONObject(attrdskey.get(i).toString()).optString(
								"attr_value_name");
				dsmap.put("brand_name", ds_name);
				dsmap.put("brand_id", attrdskey.get(i).toString());
				listItemds.add(dsmap);
			}
			/*********** 段数 end ***********/
			/*********** 奶嘴形状start ***********/
			JSONObject attrAyyraycd = objdatas.getJSONObject("attr_array")
					.getJSONObject("4").optJSONObject("value");
			// The values of attribute group "4" fill listItemcd, in the same brand_name/brand_id
			// shape.
			JSONArray attrcdkey = attrAyyraycd.names();
			for (int i = 0; i < attrcdkey.length(); i++) {
				HashMap<String, Object> cdmap = new HashMap<String, Object>();
				String cd_name = attrAyyraycd
						.optJSONObject(attrcdkey.get(i).toString()).optString(
								"attr_value_name");
				cdmap.put("brand_name", cd_name);
				cdmap.put("brand_id", attrcdkey.get(i).toString());
				listItemcd.add(cdmap);
			}
			/*********** 奶嘴形状 end ***********/
			resultmap.put("listItem", listItem);
			resultmap.put("listItemcd", listItemcd);
			resultmap.put("listItemds", listItemds);
			resultmap.put("listItemfhc", listItemfhc);
			// The lists are stored only after all four have been built, so any failure returns no
			// lists at all, not just some of them.
			resultmap.put("result", true);
		} catch (Exception e) {
			// Catching Exception also covers the NullPointerException raised when optJSONObject
			// finds no brand_array or attribute value object.
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;
	}
}
