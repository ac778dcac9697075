/*
 * Reads a page of goods reviews and posts a new review through Http_Value.GetHttpDatas.
 * MyEvaliationList flattens each goodsevallist entry into a map, with its buyer baby avatars in a
 * nested list. It also returns the totals from goods_evaluate and the paging flag. AddEvaluation
 * returns the msg field of the reply. Both report success in a Boolean "result" and put an "error"
 * string on failure.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.Tools.Http_Value;
import com.vellavan.babygo.Tools.Loger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取我的评价列表里面的信息接口
 */
public class EvaluationControl {
	/**
	 * Returns "arraylist" of review maps plus "all_evaluate", "good_star" and "hasmore". Any
	 * exception while parsing returns early with result false and no list. A failed HTTP result
	 * copies only "error", not "login".
	 */
	public static HashMap<String, Object> MyEvaliationList(Map<String, String> parmap) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		String all_evaluate = "";  //全部评价
		String good_star = "";  //好评数
		String hasmore = "";  //分页
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("获取列表",
				parmap, "mobile/index.php?act=goods&op=comments_list");
		if (((Boolean) rmap.get("result")).booleanValue()) {
			// 首先JSONObject一下，然后 获取其中的字段。
			try {
				JSONArray jsonArray = ((JSONObject) rmap.get("datas")).getJSONArray("goodsevallist"); // 获取goodsevallist的整个列表
				JSONObject goodsJSON = ((JSONObject) rmap.get("datas")).getJSONObject("goods_evaluate"); //获取全部评价和好评数
				all_evaluate = goodsJSON.getString("all");
				good_star = goodsJSON.getString("good_star");
				// hasmore comes from the HTTP layer's map, not from datas.
				hasmore = rmap.get("hasmore").toString();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					ArrayList<HashMap<String, Object>> babyList = new ArrayList<HashMap<String, Object>>();
					// An empty buyer_babys string marks a review with no babies, and babylist then
					// stays empty. Otherwise the value is read as an array, and the avatar of each
					// element becomes one babylist entry. A baby without an avatar throws and
					// fails the whole list.
					if (!jsonObject.getString("buyer_babys").equals("")) {
						JSONArray babyArray = jsonObject
								.getJSONArray("buyer_babys");
						for (int j = 0; j < babyArray.length(); j++) {
							JSONObject babyJSONObject = babyArray
									.getJSONObject(j);
							String avatar = babyJSONObject.getString("avatar");
							HashMap<String, Object> babymap = new HashMap<String, Object>();
							babymap.put("avatar", avatar);
							babyList.add(babymap);
						}
					}
					String geval_id = jsonObject.optString("geval_id");
					String geval_isanonymous = jsonObject .optString("geval_isanonymous");
					String geval_image = jsonObject.optString("geval_image");
					String geval_content = jsonObject .optString("geval_content");
					String geval_frommembername = jsonObject .optString("geval_frommembername");
					String geval_explain = jsonObject.optString("geval_explain");
					String geval_remark = jsonObject.optString("geval_remark");
					String geval_addtime = jsonObject.optString("geval_addtime");
					String geval_scores = jsonObject.optString("geval_scores");
					String buyer_avatar = jsonObject.optString("buyer_avatar");
					String buyer_name = jsonObject.optString("buyer_name");
					String goods_spec ="";
					// optString renders a JSON null as the text "null", so that value becomes an
					// empty spec rather than the literal word.
					if (!jsonObject.optString("goods_spec").equals("null")) {
						goods_spec = jsonObject.optString("goods_spec");
					}

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("geval_id", geval_id);
					map.put("geval_isanonymous", geval_isanonymous);
					map.put("geval_image", geval_image);
					map.put("geval_content", geval_content);
					map.put("geval_frommembername", geval_frommembername);
					map.put("geval_explain", geval_explain);
					map.put("geval_remark", geval_remark);
					map.put("geval_addtime", geval_addtime);
					map.put("geval_scores", geval_scores);
					map.put("buyer_avatar", buyer_avatar);
					map.put("buyer_name", buyer_name);
					map.put("goods_spec", goods_spec);
					map.put("babylist", babyList);
					// The raw review JSONObject is kept under "json" next to the extracted
					// strings.
					map.put("json", jsonObject);
					listitem.add(map);
				}
			} catch (Exception e) {
				resultmap.put("result", false);
				resultmap.put("error", "服务器返回异常");
				Loger.e("TAG", e);
				return resultmap;
			}
			resultmap.put("result", true);
			resultmap.put("all_evaluate", all_evaluate);
			resultmap.put("hasmore", hasmore);
			resultmap.put("arraylist", listitem);
			resultmap.put("good_star", good_star);
		} else {
			resultmap.put("result", false);
			resultmap.put("error", rmap.get("error").toString());
		}
		return resultmap;
	}
	
	/**
	 * Posts the review and re-parses datas from its string form to read msg. Unparsable text or a
	 * missing msg raises JSONException, which is reported as the generic server error. A failed
	 * HTTP result copies both "login" and "error".
	 */
	public static HashMap<String, Object> AddEvaluation(HashMap<String, String> paramap) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		HashMap<String, Object> rmap = Http_Value.GetHttpDatas("添加评论",paramap, "mobile/index.php?act=member_evaluate&op=add");
		if (((Boolean) rmap.get("result")).booleanValue()) {
			try {
				// 首先JSONObject一下，然后 获取其中的字段。
				JSONObject json=new JSONObject(rmap.get("datas").toString());
				String msg=json.getString("msg");
				resultmap.put("result", true);
				resultmap.put("msg", msg);
			} catch (JSONException e) {
				e.printStackTrace();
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
