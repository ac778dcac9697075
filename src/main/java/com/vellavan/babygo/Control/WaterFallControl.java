/*
 * Builds the home waterfall feed: it fetches a JSONObject through Http_Value.GetWaterFalldatas,
 * turns each entry of its "data" array into a HashMap for the grid, and returns them under
 * "arraylist" with "result" true. Any exception, including a null response or a missing field,
 * yields "result" false and a fixed data-error message instead.
 */
package com.vellavan.babygo.Control;

import com.vellavan.babygo.R;
import com.vellavan.babygo.Tools.Http_Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterFallControl {

	/**
	 * 首页瀑布流数据
	 */
	public static HashMap<String, Object> Waterfalldatas(Map<String, String> map) {
		HashMap<String, Object> resultmap = new HashMap<String, Object>();
		JSONObject objdatas = Http_Value.GetWaterFalldatas(map);

		try {
			JSONArray jsonArray = objdatas.getJSONArray("data");
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				// The server's share_id is stored as waterfall_id.
				map2.put("waterfall_id", jsonArray.getJSONObject(i)
						.get("share_id"));
				map2.put("user_id", jsonArray.getJSONObject(i).get("user_id"));
				map2.put("user_nickname", jsonArray.getJSONObject(i).get(
						"user_nickname"));
				map2.put("total_comments", jsonArray.getJSONObject(i).get(
						"total_comments"));
				map2.put("total_likes", jsonArray.getJSONObject(i).get(
						"total_likes"));
				map2.put("total_clicks", jsonArray.getJSONObject(i).get(
						"total_clicks"));
				map2.put("category_id", jsonArray.getJSONObject(i).get(
						"category_id"));
				map2.put("title", jsonArray.getJSONObject(i).get("title"));
				map2.put("price", jsonArray.getJSONObject(i).get("price"));
				// A JSON null prints as "null", so a missing size falls back to 200; for example,
				// width null and height 480 give 200 by 480.
				if (jsonArray.getJSONObject(i).get("img_pro_width").toString()
						.equals("null")) {
					map2.put("img_pro_width", 200);
				} else {
					map2.put("img_pro_width", jsonArray.getJSONObject(i).get(
							"img_pro_width"));
				}
				if (jsonArray.getJSONObject(i).get("img_pro_height").toString()
						.equals("null")) {
					map2.put("img_pro_height", 200);
				} else {
					map2.put("img_pro_height", jsonArray.getJSONObject(i).get(
							"img_pro_height"));
				}
				map2.put("have_match",
						jsonArray.getJSONObject(i).get("have_match"));
				map2.put("defaultImg", R.drawable.icon);
				// image_path is used as a prefix: appending "middle.jpg" and "small.jpg" gives two
				// sizes, e.g. path p/ gives p/middle.jpg and p/small.jpg.
				map2.put("waterfall_image_url", jsonArray.getJSONObject(i).get(
						"image_path")
						+ "middle.jpg");
				map2.put("waterfall_small_image_url", jsonArray
						.getJSONObject(i).get("image_path") + "small.jpg");
				// cache_time belongs to the whole response, so every row gets the same week,
				// month, day and time; hour 9 and minute 5 give 9：5, with no zero padding.
				JSONObject timeobj = objdatas.getJSONObject("cache_time");
				map2.put("week", "星期" + timeobj.get("week"));
				map2.put("month", timeobj.get("month"));
				map2.put("day", timeobj.get("day"));
				map2.put("time",
						timeobj.get("hour") + "：" + timeobj.get("minute"));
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
