/*
 * Loads the product list and the filter options for the diaper listing. GetDiaperDatas turns the
 * goods_list array from Http_Value.GetDiapterDatas into row maps and adds the paging flag.
 * GetDiaperBidDatas turns the brand object and four attribute groups from
 * Http_Value.GetDiaperAidDatas into five option lists. Both return a map whose Boolean "result"
 * marks success and whose "error" string explains a failure.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaperControl {
	/**
	 * Each goods_list element becomes a map of seven string fields plus the icon drawable id under
	 * defaultImg. optString makes any missing field an empty string.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> GetDiaperDatas(Map<String, String> map) {
		
		HashMap<String, Object> result = Http_Value.GetDiapterDatas(map);// 获取数据
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		if ((Boolean) result.get("result")) {
			JSONObject jsonObject = (JSONObject) result.get("datas");
			// hasmore is read from the HTTP layer's map rather than from datas, and it is stored
			// as a string.
			String hasmore = result.get("hasmore").toString();
			JSONArray jsonArray = jsonObject.optJSONArray("goods_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				String goods_id = jsonObj.optString("goods_id");
				String goods_price = jsonObj.optString("goods_price");
				String goods_marketprice = jsonObj.optString("goods_marketprice");
				String goods_name = jsonObj.optString("goods_name");
				String goods_storage = jsonObj.optString("goods_storage");
				String goods_image = jsonObj.optString("goods_image");
				String store_id = jsonObj.optString("store_id");
				
				hashMap.put("goods_id", goods_id);
				hashMap.put("goods_price", goods_price);
				hashMap.put("goods_marketprice", goods_marketprice);
				hashMap.put("goods_name", goods_name);
				hashMap.put("goods_storage", goods_storage);
				hashMap.put("goods_image", goods_image);
				hashMap.put("store_id", store_id);
				hashMap.put("defaultImg", R.drawable.icon);
				listItem.add(hashMap);
			}
			resultmap.put("arraylist", listItem);
			resultmap.put("result", true);
			resultmap.put("hasmore", hasmore);
		} else {
			resultmap.put("result", false);
			// On failure only "result" and "error" are set; no "login" key is added here.
			resultmap.put("error", result.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * Builds five lists of maps, each map holding brand_name and brand_id. The attribute lists
	 * reuse those two keys: brand_name holds attr_value_name and brand_id holds the option's key.
	 * All work is inside one try, so any parse failure discards every list.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> GetDiaperBidDatas(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		JSONObject objdatas = Http_Value.GetDiaperAidDatas(map);// 获取品牌等json数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemcd = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemsize = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemfhc = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> listItemlx = new ArrayList<HashMap<String, Object>>();
		try {
			// 品牌
			JSONObject brandArray = objdatas.optJSONObject("brand_array");
			// names() gives the object's keys. Each key becomes brand_id, and the brand_name
			// nested under that key becomes the label.
			JSONArray brandKey = brandArray.names();
			for(int i=0;i<brandKey.length();i++){
				HashMap<String, Object> brandMap = new HashMap<String, Object>();
				String brand_name = brandArray.optJSONObject(brandKey.get(i).toString()).optString("brand_name");
				brandMap.put("brand_name", brand_name);
				brandMap.put("brand_id", brandKey.get(i).toString());
				listItem.add(brandMap);
			}
			// 厂 家
			JSONObject attrAyyraycd=objdatas.getJSONObject("attr_array").getJSONObject("13").optJSONObject("value");
			JSONArray attrcdkey = attrAyyraycd.names();
			for(int i=0;i<attrcdkey.length();i++){
				HashMap<String, Object> cdMap = new HashMap<String, Object>();
				String cd_name = attrAyyraycd.optJSONObject(attrcdkey.get(i).toString()).optString("attr_value_name");

				cdMap.put("brand_name", cd_name);
				cdMap.put("brand_id", attrcdkey.get(i).toString());
				listItemcd.add(cdMap);
			}
			// 尺寸
			JSONObject attrAyyraysize = objdatas.getJSONObject("attr_array").getJSONObject("10").optJSONObject("value");
			JSONArray attrsizekey = attrAyyraysize.names();
			for(int i=0;i<attrsizekey.length();i++){
				HashMap<String, Object> sizemap = new HashMap<String, Object>();
				String size_name = attrAyyraysize.optJSONObject(attrsizekey.get(i).toString()).optString("attr_value_name");

				sizemap.put("brand_name", size_name);
				sizemap.put("brand_id", attrsizekey.get(i).toString());
				listItemsize.add(sizemap);
			}

			// 防侧漏
			JSONObject attrAyyrayfhc = objdatas.getJSONObject("attr_array").getJSONObject("9").optJSONObject("value");
			JSONArray attrfhckey = attrAyyrayfhc.names();
			for(int i=0;i<attrfhckey.length();i++){
				HashMap<String, Object> fhcmap = new HashMap<String, Object>();
				String fhc_name = attrAyyrayfhc.optJSONObject(attrfhckey.get(i).toString()).optString("attr_value_name");

				fhcmap.put("brand_name", fhc_name);
				fhcmap.put("brand_id", attrfhckey.get(i).toString());
				listItemfhc.add(fhcmap);
			}

			// 类型
			JSONObject attrAyyraylx = objdatas.getJSONObject("attr_array").getJSONObject("8").optJSONObject("value");
			JSONArray attrlxkey = attrAyyraylx.names();
			for(int i=0;i<attrlxkey.length();i++){
				HashMap<String, Object> lxmap = new HashMap<String, Object>();
				String lx_name = attrAyyraylx.optJSONObject(attrlxkey.get(i).toString()).optString("attr_value_name");
				lxmap.put("brand_name", lx_name);
				lxmap.put("brand_id", attrlxkey.get(i).toString());
				listItemlx.add(lxmap);
			}
			resultmap.put("listItem", listItem);//品牌list
			resultmap.put("listItemcd", listItemcd);//厂家list
			resultmap.put("listItemsize", listItemsize);//尺寸list
			
			resultmap.put("listItemfhc", listItemfhc);//防侧漏list
			resultmap.put("listItemlx", listItemlx);//类型list
			// result is set only after all five lists are built, so true means every group parsed.
			resultmap.put("result", true);
			
			
		} catch (Exception e) {
			// 解析数据异常
			e.printStackTrace();
			// The failure map holds no lists, only the false result and the error text.
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;
	}
	
}
