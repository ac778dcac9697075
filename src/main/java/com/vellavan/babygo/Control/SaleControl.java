/*
 * Turns sale JSON fetched through Http_Value into lists of plain HashMaps for the UI. It covers
 * three responses: the home sale recommendations, one sale's goods list with its info block, and
 * the home sale banner. Each method calls Http_Value once, walks a JSON array, copies chosen
 * fields under the keys the views read, and adds a defaultImg drawable to each row. Each method
 * builds a result map whose "result" Boolean says whether "arraylist" is present or "error" holds
 * a message instead. A JSON read error is caught and reported as one fixed data-error message,
 * never as a partial list.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and builds a fresh result map per call.
 */
public class SaleControl {

	/**
	 * 首页特卖推荐数据
	 */
	public static HashMap<String, Object> Saledatas(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetSaledatas(map);
		// Only this method relies on Http_Value reporting success itself: its "result" flag gates
		// parsing, and its "error" is passed through unchanged when false.
		if ((Boolean) rmap.get("result")) {
			try {
				// The payload sits under "object" as a JSONObject whose "list" array has one entry
				// per sale; a missing "list" throws JSONException and lands in the catch.
				JSONArray jsonArray = ((JSONObject) rmap.get("object"))
						.getJSONArray("list");
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					// Server keys are renamed for the views: xianshi_id becomes sale_id,
					// xianshi_name sale_name, xianshi_zhekou sale_zhekou, and store_labela
					// sale_imga.
					map2.put("sale_id", jsonArray.getJSONObject(i).get(
							"xianshi_id"));
					map2.put("sale_name", jsonArray.getJSONObject(i).get(
							"xianshi_name"));
					map2.put("sale_zhekou", jsonArray.getJSONObject(i).get(
							"xianshi_zhekou"));
					map2.put("sale_imga", jsonArray.getJSONObject(i).get(
							"store_labela"));
					// Each sale's goods_info array becomes a nested list of maps holding only
					// goods_image and xianshi_price; an empty array gives an empty list, not an
					// error.
					JSONArray goodsinfo = jsonArray.getJSONObject(i)
							.getJSONArray("goods_info");
					ArrayList<HashMap<String, Object>> goodsinfodatas = new ArrayList<HashMap<String, Object>>();
					for (int j = 0; j < goodsinfo.length(); j++) {
						HashMap<String, Object> goodsmap = new HashMap<String, Object>();
						goodsmap.put("goods_image", goodsinfo.getJSONObject(j)
								.get("goods_image"));
						goodsmap.put("xianshi_price", goodsinfo
								.getJSONObject(j).get("xianshi_price"));
						goodsinfodatas.add(goodsmap);
					}
					map2.put("goods_info", goodsinfodatas);
					map2.put("defaultImg", R.drawable.icon);
					// Every row gets the same fixed waterfall_image_url; it is not read from the
					// response.
					map2.put("waterfall_image_url",
							"http://img.sccnn.com/bimg/337/12016.jpg");
					listItem.add(map2);
				}
				// "arraylist" is put only after every row parsed, so a failure part way leaves no
				// partial list in the result.
				resultmap.put("arraylist", listItem);
				resultmap.put("result", true);
			} catch (JSONException e) {
				e.printStackTrace();
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		} else {
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error"));
		}
		return resultmap;
	}

	/**
	 * 特卖商品列表数据
	 */
	public static HashMap<String, Object> Salelistsdatas(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		// This call returns the JSONObject itself, with no result flag; a null or malformed
		// response surfaces as an exception caught below.
		JSONObject objdatas = Http_Value.GetSalelistsdatas(map);

		try {
			JSONArray jsonArray = objdatas.getJSONArray("goods_list");
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("goods_id", jsonArray.getJSONObject(i)
						.get("goods_id"));
				map2.put("xianshi_price", jsonArray.getJSONObject(i)
						.get("xianshi_price"));
				map2.put("goods_marketprice", jsonArray.getJSONObject(i).get(
						"goods_marketprice"));
				// goods_name is read from the server's gcname field, and goods_image below from
				// goods_cover_image.
				map2.put("goods_name", jsonArray.getJSONObject(i)
						.get("gcname"));
				map2.put("goods_storage", jsonArray.getJSONObject(i).get(
						"goods_storage"));
				map2.put("goods_image", jsonArray.getJSONObject(i).get(
						"goods_cover_image"));
				map2.put("store_id", jsonArray.getJSONObject(i).get(
						"store_id"));
				map2.put("defaultImg", R.drawable.icon);
				listItem.add(map2);
			}
			
			// The sale's "info" object goes into its own map beside the goods list; if it is
			// missing, the whole result fails even though the goods parsed.
			HashMap<String, Object> infomap = new HashMap<String, Object>();
			infomap.put("xianshi_id", objdatas.getJSONObject("info").get("xianshi_id"));
			infomap.put("xianshi_name", objdatas.getJSONObject("info").get("xianshi_name"));
			infomap.put("start_time", objdatas.getJSONObject("info").get("start_time"));
			infomap.put("end_time", objdatas.getJSONObject("info").get("end_time"));
			resultmap.put("info", infomap);
			resultmap.put("arraylist", listItem);
			resultmap.put("result", true);
		} catch (Exception e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}

		return resultmap;
	}

	/**
	 * 首页特卖banner数据
	 */
	public static HashMap<String, Object> HomeSaledatas(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		JSONObject object = Http_Value.GethomeBannerdatas(map);
		try {
			JSONArray jsonArray = object.getJSONArray("data");
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("xianshi_id", jsonArray.getJSONObject(i).get(
						"xianshi_id"));
				map2.put("xianshi_zhekou", jsonArray.getJSONObject(i).get(
						"xianshi_zhekou"));
				map2.put("xianshi_name", jsonArray.getJSONObject(i).get(
						"xianshi_name"));
				map2.put("store_labela", jsonArray.getJSONObject(i).get(
						"store_labela"));
				// Slots b, c and d take goods_image from the first three goods_info entries; a
				// sale with fewer than three goods throws, and the catch fails the whole banner
				// result, not just that row.
				map2.put(
						"store_labelb",
						jsonArray.getJSONObject(i)
								.getJSONArray("goods_info")
								.getJSONObject(0).get("goods_image"));
				map2.put(
						"store_labelc",
						jsonArray.getJSONObject(i)
								.getJSONArray("goods_info")
								.getJSONObject(1).get("goods_image"));
				map2.put(
						"store_labeld",
						jsonArray.getJSONObject(i)
								.getJSONArray("goods_info")
								.getJSONObject(2).get("goods_image"));
				map2.put("defaultImg", R.drawable.icon);
				listItem.add(map2);
			}
			resultmap.put("arraylist", listItem);
			resultmap.put("result", true);
		} catch (Exception e) {
			e.printStackTrace();
			resultmap.put("result", false);
			resultmap.put("error", "服务器返回数据异常");
		}
		return resultmap;
	}

}
