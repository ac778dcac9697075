/*
 * Static helpers that send a parameter map to a server endpoint through Http_Value and reshape the
 * reply into a HashMap for the caller. Each method returns a map whose Boolean "result" key tells
 * success. On success, list methods put row maps under "arraylist", and on failure most methods
 * copy "error" and "login" from the reply. Methods that call GetHttpDatas cast "datas" to a
 * JSONObject and read fields from it, while those that call GetHttpDatas1 pass "datas" on as a
 * plain string. The class holds no state and MymsgList makes no request at all.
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

public class MyControl {
	// 我的宝宝列表
	public static HashMap<String, Object> MybabyList(Map<String, String> param) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("我的宝宝列表",
				param, "share/api.php?c=user&a=get_user_babys");
		// The cast unboxes the reply flag, so success is decided only by the Boolean that
		// Http_Value put under "result".
		if ((Boolean) rmap.get("result") == true) {
			try {
				JSONArray jsonArray = ((JSONObject) rmap.get("datas"))
						.getJSONArray("babylist");
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("baby_id", jsonArray.getJSONObject(i).get("bid"));
					map.put("baby_name", jsonArray.getJSONObject(i).get("bname"));
					// JSONObject.get returns the parsed value, so equals(1) matches only a JSON
					// integer 1 or 2. A string such as "1" falls through to the pregnancy label.
					if (jsonArray.getJSONObject(i).get("img").equals(1)) {
						map.put("baby_sex", "小王子");
					} else if (jsonArray.getJSONObject(i).get("img").equals(2)) {
						map.put("baby_sex", "小公主");
					} else {
						map.put("baby_sex", "孕期中");
					}
					JSONObject ageobj = jsonArray.getJSONObject(i).getJSONObject(
							"age");
					// When not_birth is "1" the birth fields are shown as a due date; for example
					// birthyear "2024", birthmonth "3", birthday "8" gives 预产期：2024年3月8日.
					if (ageobj.getString("not_birth").equals("1")) {
						String year = jsonArray.getJSONObject(i).getString(
								"birthyear");
						String month = jsonArray.getJSONObject(i).getString(
								"birthmonth");
						String day = jsonArray.getJSONObject(i).getString(
								"birthday");
						map.put("baby_age", "预产期：" + year + "年" + month + "月"
								+ day + "日");
					} else {
						// Each non-zero part is appended in year, month, day order and zero parts
						// are skipped, so "2","0","5" gives 2岁5天 and "0","3","0" gives 3个月.
						String year = ageobj.getString("age_year");
						String month = ageobj.getString("age_month");
						String day = ageobj.getString("age_day");
						String age = "";
						if (!year.equals("0")) {
							age = year + "岁";
						}
						if (!month.equals("0")) {
							age = age + month + "个月";
						}
						if (!day.equals("0")) {
							age = age + day + "天";
						} else {
							// Only when all three parts are "0" is the text forced to 1天, so a
							// baby born today never shows an empty age.
							if (year.equals("0") && month.equals("0")
									&& day.equals("0")) {
								age = "1天";
							}
						}
						map.put("baby_age", age);
					}

					map.put("defaultImg", R.drawable.icon);// 获取默认图片
					// Every row starts unselected; the UI can toggle this key without refetching.
					map.put("select", false);
					map.put("baby_image_url", jsonArray.getJSONObject(i).get(
							"avatar"));// 获取宝宝头像URL
					listItem.add(map);
				}
				resultmap.put("arraylist", listItem);
				resultmap.put("result", true);
			} catch (Exception e) {
				e.printStackTrace();
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		} else {
			// Both "login" and "error" are copied with toString, so the reply map is expected to
			// carry them whenever "result" is false.
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}

	// 我喜欢列表
	public static HashMap<String, Object> MylikeList(Map<String, String> param) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("我喜欢列表",
				param, "share/api.php?c=user&a=get_favorite_list");
		if ((Boolean) rmap.get("result") == true) {
			try {
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				JSONArray jsonArray = ((JSONObject) rmap.get("datas"))
						.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("waterfall_id",
							jsonArray.getJSONObject(i).get("share_id"));
					map.put("user_id",
							jsonArray.getJSONObject(i).get("user_id"));
					map.put("user_nickname",
							jsonArray.getJSONObject(i).get("user_nickname"));
					map.put("total_comments",
							jsonArray.getJSONObject(i).get("total_comments"));
					map.put("total_likes",
							jsonArray.getJSONObject(i).get("total_likes"));
					map.put("total_clicks",
							jsonArray.getJSONObject(i).get("total_clicks"));
					map.put("category_id",
							jsonArray.getJSONObject(i).get("category_id"));
					map.put("title", jsonArray.getJSONObject(i).get("title"));
					map.put("price", jsonArray.getJSONObject(i).get("price"));
					map.put("img_pro_width",
							jsonArray.getJSONObject(i).get("img_pro_width"));
					map.put("img_pro_height",
							jsonArray.getJSONObject(i).get("img_pro_height"));
					map.put("defaultImg", R.drawable.icon);// 获取默认图片
					// The two URLs are formed by appending "middle.jpg" or "small.jpg" to
					// image_path, so image_path must already end where a file name can follow.
					map.put("waterfall_image_url",
							jsonArray.getJSONObject(i).get("image_path")
									+ "middle.jpg");// 获取图片URL
					map.put("waterfall_small_image_url",
							jsonArray.getJSONObject(i).get("image_path")
									+ "small.jpg");
					listItem.add(map);
				}
				resultmap.put("arraylist", listItem);
				resultmap.put("result", true);
			} catch (Exception e) {
				e.printStackTrace();
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回数据异常");
			}
		} else {
			// Unlike the other failure branches, only "error" is copied here; a caller checking
			// "login" after this method gets null.
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}

	// 消息列表（本地示例数据，不请求服务器）
	public static HashMap<String, Object> MymsgList(Map<String, String> param) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> msgListItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msg_id", i + 1);
			map.put("msg_name", "名字名字");
			map.put("msg_date", "1月6日 14:00");
			map.put("msg_content", "消息内容消息内容消息内容消息内容消息内容消息内容");
			map.put("msg_state", false);
			map.put("defaultImg", R.drawable.icon);// 获取默认图片
			map.put("msg_image_url",
					"http://up.2cto.com/2012/1123/20121123081135437.jpg");
			msgListItem.add(map);

			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("msg_id", i + 1);
			map1.put("msg_name", "名字名字");
			map1.put("msg_date", "1月6日 14:00");
			map1.put("msg_content", "消息内容消息内容消息内容消息内容消息内容消息内容");
			map1.put("msg_state", true);
			map1.put("defaultImg", R.drawable.icon);// 获取默认图片
			map1.put("msg_image_url",
					"http://up.2cto.com/2012/1123/20121123081135437.jpg");
			msgListItem.add(map1);
		}
		resultmap.put("arraylist", msgListItem);
		resultmap.put("result", true);
		// Logs the list size, which is always 2 with the loop bound of 1.
		Loger.i("TAG", "msgListItem.size():" + msgListItem.size());
		return resultmap;
	}

	// 我的购物车
	public static HashMap<String, Object> MyShoppingCarList(
			Map<String, String> param) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> carListItem = new ArrayList<HashMap<String, Object>>();
		String sum = "";
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("我的购物车",
				param, "mobile/index.php?act=member_cart&op=cart_list");
		if ((Boolean) rmap.get("result") == true) {
			try {
				// The sum is read first, so a reply without "sum" fails before any row is built.
				sum = ((JSONObject) rmap.get("datas")).getString("sum");
				JSONArray jsonArray = ((JSONObject) rmap.get("datas"))
						.getJSONArray("cart_list");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("cart_id", jsonArray.getJSONObject(i).get("cart_id"));
					map.put("store_id",
							jsonArray.getJSONObject(i).get("store_id"));
					map.put("store_name",
							jsonArray.getJSONObject(i).get("store_name"));
					map.put("goods_id",
							jsonArray.getJSONObject(i).get("goods_id"));
					map.put("goods_name",
							jsonArray.getJSONObject(i).get("goods_name"));
					map.put("goods_price",
							jsonArray.getJSONObject(i).get("goods_price"));
					map.put("goods_num",
							jsonArray.getJSONObject(i).get("goods_num"));
					map.put("goods_image",
							jsonArray.getJSONObject(i).get("goods_image"));
					map.put("goods_image_url",
							jsonArray.getJSONObject(i).get("goods_image_url"));
					map.put("goods_sum",
							jsonArray.getJSONObject(i).get("goods_sum"));
					// Every row starts unselected; the cart screen tracks the user's choice in
					// this key.
					map.put("goods_isselect",false);
					carListItem.add(map);
				}
			} catch (Exception e) {
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
				Loger.e("TAG", e);
				return resultmap; // 解析失败不当作成功，不交出残缺的购物车和合计
			}
			// Reached only when the try block finished, because the catch returns early.
			resultmap.put("result", true);
			resultmap.put("arraylist", carListItem);
			resultmap.put("sum", sum);
			Loger.i("TAG", "carListItem1.size():" + carListItem.size());
		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}

	/**
	 * Sends a new quantity for a cart item and returns the server's quantity, item price and total
	 * price as strings.
	 */
	public static HashMap<String, Object> UpdateCar(Map<String, String> param) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("购物车数量修改",
				param, "mobile/index.php?act=member_cart&op=cart_edit_quantity");
		if ((Boolean) rmap.get("result") == true) {
			try {
				// "result" is set to true before the fields are read; if a read throws, the catch
				// overwrites it with false, but any fields already stored stay in the map.
				resultmap.put("result", true);
				resultmap.put("quantity",
						((JSONObject) rmap.get("datas")).getString("quantity"));
				resultmap.put("goods_price", ((JSONObject) rmap.get("datas"))
						.getString("goods_price"));
				resultmap.put("total_price", ((JSONObject) rmap.get("datas"))
						.getString("total_price"));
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
	 * Removes cart items; the reply body is passed back unparsed under "datas" for the caller to
	 * interpret.
	 */
	public static HashMap<String, Object> DeleteCar(Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> map = Http_Value.GetHttpDatas1("删除购物车",
				params, "mobile/index.php?act=member_cart&op=cart_del");
		if ((Boolean) map.get("result") == true) {
			String datas = map.get("datas").toString();
			resultmap.put("result", true);
			resultmap.put("datas", datas);
		} else {
			resultmap.put("result", false);
			resultmap.put("login", map.get("login").toString());
			resultmap.put("error", map.get("error").toString());
		}
		return resultmap;
	}

	/**
	 * Adds an item to the cart and, like DeleteCar, hands back the reply's "datas" as a string.
	 */
	public static HashMap<String, Object> AddCar(Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> map = Http_Value.GetHttpDatas1("购物车添加",
				params, "mobile/index.php?act=member_cart&op=cart_add");
		if ((Boolean) map.get("result") == true) {
			String datas = map.get("datas").toString();
			resultmap.put("result", true);
			resultmap.put("datas", datas);
		} else {
			resultmap.put("result", false);
			resultmap.put("login", map.get("login").toString());
			resultmap.put("error", map.get("error").toString());
		}
		return resultmap;
	}

	/**
	 * Loads the member profile from the reply's member_info object and copies ten fields into the
	 * result map as strings.
	 */
	public static HashMap<String, Object> PersonslCenter(
			Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("我的个人中心",
				params, "mobile/index.php?act=member_index");
		if ((Boolean) rmap.get("result") == true) {
			JSONObject jsonObject = (JSONObject) rmap.get("datas");
			// optJSONObject returns null rather than throwing when member_info is absent or not an
			// object.
			JSONObject jsonObj = jsonObject.optJSONObject("member_info");
			// optString yields an empty string for a missing key, so absent profile fields arrive
			// as "" instead of failing the call.
			String user_name = jsonObj.optString("user_name");
			String credits = jsonObj.optString("credits");
			String avator = jsonObj.optString("avator");
			String point = jsonObj.optString("point");
			String predepoit = jsonObj.optString("predepoit");
			String email = jsonObj.optString("email");
			String areaid = jsonObj.optString("areaid");
			String cityid = jsonObj.optString("cityid");
			String areainfo = jsonObj.optString("areainfo");
			String birthday = jsonObj.optString("birthday");
			resultmap.put("result", true);
			resultmap.put("user_name", user_name);
			resultmap.put("avator", avator);
			resultmap.put("point", point);
			resultmap.put("predepoit", predepoit);
			resultmap.put("email", email);
			resultmap.put("areaid", areaid);
			resultmap.put("cityid", cityid);
			resultmap.put("areainfo", areainfo);
			resultmap.put("birthday", birthday);
			resultmap.put("credits", credits);
		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}

	/**
	 * Submits edited profile fields and returns the reply's "datas" as a string on success.
	 */
	public static HashMap<String, Object> CommitPersonslInfo(
			Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> map = Http_Value.GetHttpDatas1("修改个人信息",
				params, "mobile/index.php?act=member_index&op=edit");
		if ((Boolean) map.get("result") == true) {
			String datas = map.get("datas").toString();
			resultmap.put("result", true);
			resultmap.put("datas", datas);
		} else {
			// The error text is read before "login", so a reply missing "error" throws before
			// anything is stored.
			String error = map.get("error").toString();
			resultmap.put("result", false);
			resultmap.put("login", map.get("login").toString());
			resultmap.put("error", error);
		}
		return resultmap;
	}

	// 修改密码
	public static HashMap<String, Object> UpdataPassword(
			Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> map = Http_Value.GetHttpDatas1("修改密码", params,
				"mobile/index.php?act=member_index&op=editPasswd");
		if ((Boolean) map.get("result") == true) {
			String datas = map.get("datas").toString();
			resultmap.put("result", true);
			resultmap.put("datas", datas);
		} else {
			resultmap.put("result", false);
			resultmap.put("login", map.get("login").toString());
			resultmap.put("error", map.get("error").toString());
		}
		return resultmap;
	}
	
	//修改宝宝
	public static HashMap<String, Object> UpdataBaBy(Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("修改宝宝", params,
				"share/api.php?c=user&a=update_one_baby");
		if ((Boolean) rmap.get("result") == true) {
			resultmap.put("result", true);
		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	/**
	 * Posts a comment and returns the stored comment as a single map under "data", not under
	 * "arraylist".
	 */
	public static HashMap<String, Object> AddPL(Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("我的个人中心",
				params, "share/api.php?c=share&a=add_comment");
		if ((Boolean) rmap.get("result") == true) {
			JSONObject objdatas = (JSONObject) rmap.get("datas");
			HashMap<String, Object> maplist = new HashMap<String, Object>();
			// opt returns null for a missing key, so absent comment fields become null values in
			// maplist rather than raising an exception.
			maplist.put("comment_id", objdatas.opt("comment_id"));
			maplist.put("share_id", objdatas.opt("share_id"));
			maplist.put("create_time", objdatas.opt("create_time"));
			maplist.put("comment_txt", objdatas.opt("comment_txt"));
			maplist.put("nickname", objdatas.opt("nickname"));
			maplist.put("user_avatar", objdatas.opt("user_avatar"));
			resultmap.put("result", true);
			resultmap.put("data", maplist);
		} else {
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error").toString());
			resultmap.put("login", rmap.get("login").toString());
		}
		return resultmap;
	}
	
	/**
	 * Toggles or records a like and returns the reply's inner "result" field as the string "type",
	 * which is empty when the field is absent.
	 */
	public static HashMap<String, Object> AddLike(Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("添加喜欢",
				params, "share/api.php?c=share&a=add_like");
		if ((Boolean) rmap.get("result") == true) {
			resultmap.put("result", true);
			// The outer "result" key reports only that the request succeeded; the liked state
			// itself comes from "type".
			resultmap.put("type",((JSONObject)rmap.get("datas")).optString("result"));
		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	
	/**
	 * Adds one baby record; like UpdataBaBy it returns only the success flag, or "login" and
	 * "error" on failure.
	 */
	public static HashMap<String, Object> AddBaBy(Map<String, String> params) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("添加宝宝",
				params, "share/api.php?c=user&a=add_one_baby");
		if ((Boolean) rmap.get("result") == true) {
			resultmap.put("result", true);
		} else {
			resultmap.put("result", false);
			resultmap.put("login", rmap.get("login").toString());
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
}
