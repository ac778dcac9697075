/*
 * Wraps four checkout server calls: loading confirm-order data, changing the delivery address,
 * submitting the order and fetching the total to pay. Each method sends the caller's parameter map
 * through Http_Value.GetHttpDatas to a fixed endpoint and flattens the JSON reply into a
 * string-keyed HashMap. Every returned map carries a Boolean "result". When the HTTP layer reports
 * failure, its "login" and "error" values are copied as strings; when parsing throws, a generic
 * server-error message is used instead. GetConfirmOrederInfo is the only caller of addUpFreight,
 * and the methods share no state.
 */
package com.vellavan.babygo.Control;

import android.util.Log;

import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取确认订单信息接口,更换地址接口,提交订单接口,获取总价格接口
 */
public class ConfirmOrderControl {
	/**
	 * Fetches buy_step1 and returns "address_info", the "ifshow_offpay", "vat_hash" and
	 * "freight_hash" strings, "is_oversea" and the per-store "arraylist". When is_oversea is true
	 * it also returns "freight_hash_oversea" and "oversea_arraylist". The address is parsed in its
	 * own try, so a bad address only prints a stack trace and leaves "result" true. Any failure in
	 * the second block sets "result" to false.
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap<String, Object> GetConfirmOrederInfo(Map<String, String> parmap) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取确认订单",
				parmap, "mobile/index.php?act=member_buy&op=buy_step1");
		// The HTTP layer's "result" flag decides between parsing "datas" and passing through its
		// failure fields.
		if (((Boolean) rmap.get("result")).booleanValue()) {
			resultmap.put("result", true);
			try {
				// getJSONObject throws when address_info is absent or not an object. The catch
				// lets the goods data still load with no "address_info" key in the result.
				JSONObject address_info = ((JSONObject) rmap.get("datas"))
						.getJSONObject("address_info");
				// optString turns each missing field into an empty string, so all ten address keys
				// are present whenever address_info itself exists.
				HashMap<String, Object> addressmap = new HashMap<String, Object>();
				addressmap.put("city_id", address_info.optString("city_id"));
				addressmap.put("area_id", address_info.optString("area_id"));
				addressmap.put("address", address_info.optString("address"));
				addressmap
						.put("address_id", address_info.optString("address_id"));
				addressmap.put("true_name",
						address_info.optString("true_name"));
				addressmap.put("is_default",
						address_info.optString("is_default"));
				addressmap
						.put("mob_phone", address_info.optString("mob_phone"));
				addressmap.put("tel_phone",
						address_info.optString("tel_phone"));
				addressmap.put("area_info", address_info.optString("area_info"));
				addressmap.put("member_id", address_info.optString("member_id"));
				resultmap.put("address_info", addressmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// getBoolean accepts a JSON boolean or the text "true"/"false"; any other value
				// throws and fails the whole goods block.
				Boolean is_oversea = ((JSONObject) rmap.get("datas"))
						.getBoolean("is_oversea");
				resultmap.put("ifshow_offpay", ((JSONObject) rmap.get("datas"))
						.getString("ifshow_offpay"));
				resultmap.put("vat_hash", ((JSONObject) rmap.get("datas"))
						.getString("vat_hash"));
				resultmap.put("freight_hash", ((JSONObject) rmap.get("datas"))
						.getString("freight_hash"));
				resultmap.put("is_oversea", is_oversea);

				ArrayList<HashMap<String, Object>> arraylist2 = new ArrayList<HashMap<String, Object>>();
				ArrayList<HashMap<String, Object>> overseself_arraylist = new ArrayList<HashMap<String, Object>>();

				// Oversea goods are grouped by the keys of store_cart_list_oversea. Each key's
				// array becomes one entry of oversea_arraylist, paired with the value under the
				// same key in store_goods_total_oversea.
				if (is_oversea) {
					JSONObject oversea_goods_info = ((JSONObject) rmap
							.get("datas"))
							.getJSONObject("store_cart_list_oversea");
					JSONObject oversea_goods_total = ((JSONObject) rmap
							.get("datas"))
							.getJSONObject("store_goods_total_oversea");
					resultmap.put("freight_hash_oversea",
							((JSONObject) rmap.get("datas"))
									.getString("freight_hash_oversea"));
					if (oversea_goods_info != null) {
						Iterator itSpecList = oversea_goods_info.keys();
						while (itSpecList.hasNext()) {
							String keySpecList = itSpecList.next().toString();
							HashMap<String, Object> specListmap = new HashMap<String, Object>();
							JSONArray valueSpecList = oversea_goods_info
									.getJSONArray(keySpecList);
							ArrayList<HashMap<String, Object>> specsecond_array = new ArrayList<HashMap<String, Object>>();
							// A group with no matching entry in the totals object gets an empty
							// string as its goods_total.
							String goods_total = oversea_goods_total
									.optString(keySpecList);

							for (int i = 0; i < valueSpecList.length(); i++) {
								JSONObject jsonObj = valueSpecList
										.optJSONObject(i);
								String store_id = jsonObj.optString("store_id");
								String store_name = jsonObj
										.optString("store_name");
								String goods_id = jsonObj.optString("goods_id");
								String goods_name = jsonObj
										.optString("goods_name");
								String goods_num = jsonObj
										.optString("goods_num");
								String goods_image = jsonObj
										.optString("goods_image");
								String goods_image_url = jsonObj
										.optString("goods_image_url");
								String goods_price = jsonObj
										.optString("goods_price");
								String goods_freight = jsonObj
										.optString("goods_freight");

								HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
								hashMap2.put("store_id", store_id);
								hashMap2.put("store_name", store_name);
								hashMap2.put("goods_id", goods_id);
								hashMap2.put("goods_name", goods_name);
								hashMap2.put("goods_num", goods_num);
								hashMap2.put("goods_image", goods_image);
								hashMap2.put("goods_image_url", goods_image_url);
								hashMap2.put("goods_price", goods_price);
								hashMap2.put("goods_freight", goods_freight);
								hashMap2.put("defaultImg", R.drawable.icon);
								specsecond_array.add(hashMap2);
								// The same list object is put again on every pass, so the final
								// map holds all items of the group. An empty array leaves
								// "goodsinfo" unset, while "goods_total" is still put.
								specListmap.put("goodsinfo", specsecond_array);
							}
							specListmap.put("goods_total", goods_total);
							overseself_arraylist.add(specListmap);
						}
					}
					resultmap.put("oversea_arraylist", overseself_arraylist);
				}

				// An empty cart's store_cart_list renders as "[]". That value is skipped before
				// getJSONObject, which would throw on an array, and "arraylist" then stays empty.
				if (!((JSONObject) rmap.get("datas")).getString(
						"store_cart_list").equals("[]")) {
					JSONObject goods_info = ((JSONObject) rmap.get("datas"))
							.getJSONObject("store_cart_list");
					if (goods_info != null) {
						Iterator itSpecList = goods_info.keys();
						while (itSpecList.hasNext()) {
							String keySpecList = itSpecList.next().toString();
							HashMap<String, Object> specListmap = new HashMap<String, Object>();
							JSONObject json = goods_info
									.optJSONObject(keySpecList);
							JSONArray valueSpecList = json
									.getJSONArray("goods_list");
							// store_goods_total, store_name and freight are taken with get, so
							// each is required and keeps its raw JSON type.
							specListmap.put("store_goods_total",
									json.get("store_goods_total"));
							// Only a string "0" matches equals here; a numeric 0 takes the other
							// branch. A matching store gets the free-shipping label, and any other
							// store gets its per-item freight summed by addUpFreight as a Double.
							if (json.get("freight").equals("0")) {
								specListmap.put("freight", "免运费");
							} else {
								specListmap.put("freight",
										addUpFreight(valueSpecList));
							}
							specListmap.put("store_name",
									json.get("store_name"));
							// store_id comes from the object key, not from a field, so each group
							// is tied to its key in store_cart_list.
							specListmap.put("store_id", keySpecList);

							ArrayList<HashMap<String, Object>> specsecond_array = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < valueSpecList.length(); i++) {
								JSONObject jsonObj = valueSpecList
										.optJSONObject(i);
								String store_id = jsonObj.optString("store_id");
								String fav_id = jsonObj.optString("fav_id");
								String goods_id = jsonObj.optString("goods_id");
								String goods_name = jsonObj
										.optString("goods_name");
								String goods_num = jsonObj
										.optString("goods_num");
								String goods_image = jsonObj
										.optString("goods_image");
								String goods_image_url = jsonObj
										.optString("goods_image_url");
								String goods_price = jsonObj
										.optString("goods_price");
								HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
								hashMap2.put("store_id", store_id);
								hashMap2.put("fav_id", fav_id);
								hashMap2.put("goods_id", goods_id);
								hashMap2.put("goods_name", goods_name);
								hashMap2.put("goods_num", goods_num);
								hashMap2.put("goods_image", goods_image);
								hashMap2.put("goods_image_url", goods_image_url);
								hashMap2.put("goods_price", goods_price);
								hashMap2.put("defaultImg", R.drawable.icon);
								specsecond_array.add(hashMap2);
								specListmap.put("goodsinfo", specsecond_array);
							}
							arraylist2.add(specListmap);
						}
					}
				}

				// arraylist is put on every successful parse, including when store_cart_list was
				// empty.
				resultmap.put("arraylist", arraylist2);
				Log.i("arraylist", arraylist2.toString());
			} catch (Exception e) {
				// A failure here turns "result" false, but keys already put, such as address_info
				// or the hashes, stay in the map.
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
				Loger.e("TAG", e);
			}
		} else {
			resultmap.put("result", false);
			// On a failed call the HTTP layer's "login" and "error" values are passed through as
			// strings.
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}

	/**
	 * Sums goods_freight over every item in a store's goods_list. For items with freight 5 and 8.5
	 * it returns 13.5, and an empty array returns 0.0. optDouble yields NaN for a missing or
	 * non-numeric value, which makes the whole sum NaN.
	 */
	@SuppressWarnings("unused")
	private static Double addUpFreight(JSONArray jsonArray) {
		Double all_freight = 0.0;
		JSONArray jsonArray2 = new JSONArray();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			Double goods_freight = jsonObj.optDouble("goods_freight");
			all_freight += goods_freight;
		}
		return all_freight;
	}

	/**
	 * Posts change_address. Only when datas.state is "success" does it return content,
	 * oversea_content, allow_offpay and offpay_hash as raw JSON values.
	 */
	public static HashMap<String, Object> UpdateAddress(Map<String, String> parmap) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("更换收货地址",
				parmap, "mobile/index.php?act=member_buy&op=change_address");
		if (((Boolean) rmap.get("result")).booleanValue()) {
			// 首先JSONObject一下，然后 获取其中的字段。
			JSONObject datas;
			try {
				datas = (JSONObject) rmap.get("datas");
				// get throws when state or any of the four fields below is missing, and the catch
				// turns that into the generic server error.
				if (datas.get("state").toString().equals("success")) {
					resultmap.put("result", true);
					resultmap.put("content", datas.get("content"));
					resultmap.put("oversea_content",
							datas.get("oversea_content"));
					resultmap.put("allow_offpay", datas.get("allow_offpay"));
					resultmap.put("offpay_hash", datas.get("offpay_hash"));
				} else {
					resultmap.put("result", false);
					// In the non-success case the message is read from the HTTP layer's map, not
					// from datas.
					resultmap.put("error", rmap.get("error").toString());
				}
			} catch (Exception e) {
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
	 * Submits the order via buy_step2 and returns only pay_sn. If datas lacks pay_sn, get throws
	 * and the generic error is returned instead.
	 */
	public static HashMap<String, Object> CommitOrder(Map<String, String> parmap) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("提交订单",
				parmap, "mobile/index.php?act=member_buy&op=buy_step2");
		if (((Boolean) rmap.get("result")).booleanValue()) {
			// 首先JSONObject一下，然后 获取其中的字段。
			JSONObject datas;
			try {
				datas = (JSONObject) rmap.get("datas");
				resultmap.put("result", true);
				resultmap.put("pay_sn", datas.get("pay_sn"));
			} catch (Exception e) {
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
	 * Requests getPayData and returns pay_amount as whatever JSON value arrived, without
	 * converting it to a number.
	 */
	public static HashMap<String, Object> GetAmount(Map<String, String> parmap) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取总价格",
				parmap, "mobile/index.php?act=member_payment&op=getPayData");
		if (((Boolean) rmap.get("result")).booleanValue()) {
			// 首先JSONObject一下，然后 获取其中的字段。
			JSONObject datas;
			try {
				datas = (JSONObject) rmap.get("datas");
				resultmap.put("result", true);
				resultmap.put("pay_amount", datas.get("pay_amount"));
			} catch (Exception e) {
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

}
