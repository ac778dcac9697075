/*
 * Part of the backend replacement (see ShopServer): browsing and the cart. Home waterfall of shares,
 * categories, share details, likes and comments, sales, milk and diaper search, goods details and
 * reviews, favourites and the cart, from the catalogue in seed/shop.json. Images in the db are names
 * under /img/ (Call.img makes them URLs).
 */
package babygo.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the browsing, favourite and cart routes, which read the catalogue lists ("shares",
 * "goods", "sales", "categorys") and change "likes", "share_comments", "favorites", "cart" and the
 * id counters in place. Replies are built from copies (copy, dup, row), so image fields become
 * URLs through c.img while the db rows keep bare image names. Orders calls goods() and store();
 * goods() sets goods_price to the price from promotion(), which is the first sale listing the
 * goods at its price times xianshi_zhekou divided by 10, else the goods' own promotion_price. at()
 * matches a row by member_id and one more field. Every paged reply goes through c.page, which also
 * sets the reply's hasmore.
 */
class Shop {

	static void register() {
		// home waterfall, categories, shares
		ShopServer.route("share:get_shares_for_index", Shop::waterfall);
		ShopServer.route("category:get_categorys", c -> c.db.getJSONArray("categorys"));
		ShopServer.route("share:get_share_by_id", Shop::shareInfo);
		ShopServer.route("share:add_like", Shop::like);
		ShopServer.route("share:get_comments", c -> {
			JSONArray out = c.page(rev(Call.where(c.list("share_comments"), "share_id", c.param("sid"))),
					c.num("page", 1), c.num("count", 10));
			for (int i = 0; i < out.length(); i++) out.put(i, face(c, dup(out.getJSONObject(i)), "user_avatar"));
			return out;
		});
		ShopServer.route("share:add_comment", c -> {
			JSONObject m = c.member(), s = share(c, c.param("sid"));
			String text = c.param("comment").trim();
			if (text.isEmpty()) throw new Call.Fail("评论内容不能为空");
			String avatar = m.optString("avator");
			JSONObject row = new JSONObject().put("comment_id", c.nextId("comment")).put("share_id", s.getString("share_id"))
					.put("create_time", String.valueOf(Call.now())).put("comment_txt", text).put("nickname", m.optString("username"))
					.put("user_avatar", avatar.isEmpty() ? "avatar/m" + m.optString("member_id") + ".jpg" : avatar);
			c.list("share_comments").put(row);
			s.put("total_comments", String.valueOf(s.optInt("total_comments") + 1));
			return face(c, dup(row), "user_avatar");
		});
		ShopServer.route("user:get_favorite_list", c -> {
			String mid = c.member().optString("member_id"), match = "1".equals(c.opt("is_have_match", "1")) ? "1" : "0";
			JSONArray likes = rev(Call.where(c.list("likes"), "member_id", mid)), rows = new JSONArray();
			for (int i = 0; i < likes.length(); i++) {
				JSONObject s = share(c, likes.getJSONObject(i).getString("share_id"));
				if (match.equals(s.getString("have_match"))) rows.put(row(c, s));
			}
			return new JSONObject().put("data", c.page(rows, c.num("page", 1), c.num("per_page", 10)));
		});

		// sales
		ShopServer.route("index/rec", c -> {
			JSONArray sales = c.db.getJSONArray("sales"), out = new JSONArray();
			for (int i = 0; i < sales.length() && i < c.num("num", 4); i++) out.put(sale(c, sales.getJSONObject(i)));
			return out;
		});
		ShopServer.route("index/sale", c -> {
			JSONArray sales = c.db.getJSONArray("sales"), rows = new JSONArray();
			for (int i = 0; i < sales.length(); i++) {
				JSONObject x = sales.getJSONObject(i);
				// endtime_interval "2": ending within two days
				if (in(c.opt("pc_id", ""), x.getString("cate")) && !("2".equals(c.opt("endtime_interval", "0")) && x.getInt("ends") > 2))
					rows.put(sale(c, x));
			}
			return new JSONObject().put("list", c.page(rows, c.num("curpage", 1), c.num("page", 16)));
		});
		ShopServer.route("index/xqCates", c -> new JSONObject().put("xqCates", c.db.getJSONArray("xqCates")));
		ShopServer.route("index/rush", c -> {
			JSONObject x = Call.find(c.db.getJSONArray("sales"), "xianshi_id", c.param("xqId"), "活动不存在");
			JSONArray ids = x.getJSONArray("goods"), rows = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject g = raw(c, ids.getString(i));
				rows.put(copy(g, "goods_id goods_marketprice goods_storage store_id").put("xianshi_price", price(x, g))
						.put("gcname", g.getString("goods_name")).put("goods_cover_image", c.img(g.getString("goods_image"))));
			}
			long base = Call.now() / 3600 * 3600;
			return new JSONObject().put("goods_list", c.page(rows, c.num("curPage", 1), c.num("pageSize", 15)))
					.put("info", copy(x, "xianshi_id xianshi_name").put("start_time", base - 86400).put("end_time", base + x.getLong("ends") * 86400));
		});

		// milk and diaper search
		ShopServer.route("search/milk", c -> search(c, "milk"));
		ShopServer.route("search/diapers", c -> search(c, "diapers"));

		// goods and reviews
		ShopServer.route("goods/goods_detail", Shop::detail);
		ShopServer.route("goods/comments_list", c -> {
			JSONArray evals = rev(Call.where(c.list("evaluations"), "geval_goodsid", c.param("goods_id")));
			int good = 0;
			for (int i = 0; i < evals.length(); i++) if (evals.getJSONObject(i).optInt("geval_scores") >= 4) good++;
			JSONArray out = c.page(evals, c.num("curpage", 1), c.num("page", 10));
			for (int i = 0; i < out.length(); i++) {
				JSONObject e = face(c, dup(out.getJSONObject(i)), "buyer_avatar");
				JSONArray babys = e.optJSONArray("buyer_babys");
				for (int j = 0; babys != null && j < babys.length(); j++) face(c, babys.getJSONObject(j), "avatar");
				if (!e.has("buyer_babys")) e.put("buyer_babys", "");
				out.put(i, e);
			}
			return new JSONObject().put("goods_evaluate", new JSONObject().put("all", String.valueOf(evals.length()))
					.put("good_star", String.valueOf(good))).put("goodsevallist", out);
		});

		// favourites
		ShopServer.route("member_favorites/favorites_list", c -> {
			JSONArray favs = Call.where(c.list("favorites"), "member_id", c.member().optString("member_id")), out = new JSONArray();
			for (int i = 0; i < favs.length(); i++) {
				JSONObject f = favs.getJSONObject(i);
				out.put(copy(goods(c, f.getString("goods_id")), "goods_id store_id goods_name goods_price goods_image goods_image_url")
						.put("fav_id", f.getString("fav_id")));
			}
			return new JSONObject().put("favorites_list", out);
		});
		ShopServer.route("member_favorites/favorites_add", c -> {
			String mid = c.member().optString("member_id"), id = raw(c, c.param("goods_id")).getString("goods_id");
			if (at(c.list("favorites"), mid, "goods_id", id) >= 0) throw new Call.Fail("您已经收藏过该商品");
			c.list("favorites").put(new JSONObject().put("fav_id", c.nextId("fav")).put("member_id", mid).put("goods_id", id));
			return null;
		});
		ShopServer.route("member_favorites/favorites_del", c -> {
			int i = at(c.list("favorites"), c.member().optString("member_id"), "fav_id", c.param("fav_id"));
			if (i < 0) throw new Call.Fail("收藏不存在");
			c.list("favorites").remove(i);
			return null;
		});

		// cart
		ShopServer.route("member_cart/cart_list", c -> {
			JSONArray rows = Call.where(c.list("cart"), "member_id", c.member().optString("member_id")), out = new JSONArray();
			double sum = 0;
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i), g = goods(c, r.getString("goods_id"));
				double total = g.getDouble("goods_price") * r.getInt("goods_num");
				sum += total;
				out.put(copy(g, "store_id store_name goods_id goods_name goods_price goods_image goods_image_url")
						.put("cart_id", r.getString("cart_id")).put("goods_num", r.getString("goods_num")).put("goods_sum", Call.money(total)));
			}
			return new JSONObject().put("sum", Call.money(sum)).put("cart_list", out);
		});
		ShopServer.route("member_cart/cart_add", c -> {
			String mid = c.member().optString("member_id"), id = raw(c, c.param("goods_id")).getString("goods_id");
			int n = Math.max(1, c.num("quantity", 1)), i = at(c.list("cart"), mid, "goods_id", id);
			if (i >= 0) {
				JSONObject r = c.list("cart").getJSONObject(i);
				r.put("goods_num", String.valueOf(r.getInt("goods_num") + n));
			} else {
				c.list("cart").put(new JSONObject().put("cart_id", c.nextId("cart")).put("member_id", mid).put("goods_id", id)
						.put("goods_num", String.valueOf(n)));
			}
			return count(c, mid);
		});
		ShopServer.route("member_cart/getCount", c -> count(c, c.member().optString("member_id")));
		ShopServer.route("member_cart/cart_edit_quantity", c -> {
			int i = at(c.list("cart"), c.member().optString("member_id"), "cart_id", c.param("cart_id")), q = c.num("quantity", 0);
			if (i < 0) throw new Call.Fail("购物车中没有该商品");
			if (q < 1) throw new Call.Fail("数量不能小于1");
			JSONObject r = c.list("cart").getJSONObject(i).put("goods_num", String.valueOf(q));
			String price = goods(c, r.getString("goods_id")).getString("goods_price");
			return new JSONObject().put("quantity", String.valueOf(q)).put("goods_price", price)
					.put("total_price", Call.money(Double.parseDouble(price) * q));
		});
		ShopServer.route("member_cart/cart_del", c -> {
			String mid = c.member().optString("member_id");
			for (String id : c.param("cart_id").split("\\|")) {
				int i = at(c.list("cart"), mid, "cart_id", id);
				if (i >= 0) c.list("cart").remove(i);
			}
			return null;
		});
	}

	/** For the order paths: the goods row of id (a copy; images as URLs, goods_price the price the detail shows), or a failure. */
	static JSONObject goods(Call c, String id) throws Call.Fail, JSONException {
		JSONObject g = dup(raw(c, id));
		String url = c.img(g.getString("goods_image")), price = promotion(c, g);
		return g.put("goods_image", url).put("goods_image_url", url).put("goods_price", price.isEmpty() ? g.getString("goods_price") : price);
	}

	/** For the order paths: the name of a store. */
	static String store(Call c, String storeId) throws JSONException {
		return c.db.getJSONObject("stores").optString(storeId);
	}

	private static Object waterfall(Call c) throws Exception {
		// a baby's sex (babies img: 1 boy, 2 girl) hides the shares marked for the other sex
		JSONArray babies = Call.where(c.db.optJSONArray("babies") == null ? new JSONArray() : c.db.getJSONArray("babies"), "bid", c.opt("bid", ""));
		String sex = babies.length() > 0 ? babies.getJSONObject(0).optString("img") : "", type = c.opt("type", "0");
		if (!sex.equals("1") && !sex.equals("2")) sex = "";
		JSONArray all = c.db.getJSONArray("shares");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject s = all.getJSONObject(i);
			if (in(c.opt("category_id", ""), s.getString("category_id")) && (sex.isEmpty() || s.optString("sex", sex).equals(sex))
					&& !("3".equals(type) && "0".equals(s.getString("have_match")))) rows.add(s);
		}
		// type: 0 newest, 1 most liked, 2 most commented, 3 outfits only
		String by = "1".equals(type) ? "total_likes" : "2".equals(type) ? "total_comments" : null;
		if (by != null) Collections.sort(rows, (a, b) -> b.optInt(by) - a.optInt(by));
		JSONArray data = new JSONArray();
		for (JSONObject s : rows) data.put(row(c, s));
		Calendar now = Calendar.getInstance();
		return new JSONObject().put("data", c.page(data, c.num("page", 1), c.num("count", 16))).put("cache_time", new JSONObject()
				.put("week", "日一二三四五六".substring(now.get(Calendar.DAY_OF_WEEK) - 1, now.get(Calendar.DAY_OF_WEEK)))
				.put("month", now.get(Calendar.MONTH) + 1).put("day", now.get(Calendar.DAY_OF_MONTH))
				.put("hour", now.get(Calendar.HOUR_OF_DAY)).put("minute", now.get(Calendar.MINUTE)));
	}

	/** A waterfall row of share s. */
	private static JSONObject row(Call c, JSONObject s) throws JSONException {
		return copy(s, "share_id user_id user_nickname total_comments total_likes total_clicks category_id title price have_match")
				.put("img_pro_width", "200").put("img_pro_height", String.valueOf(200 + s.getInt("share_id") % 4 * 50))
				.put("image_path", c.img("share/" + s.getString("share_id") + "/"));
	}

	private static JSONObject share(Call c, String id) throws Call.Fail, JSONException {
		return Call.find(c.db.getJSONArray("shares"), "share_id", id, "分享不存在");
	}

	private static Object shareInfo(Call c) throws Exception {
		JSONObject s = share(c, c.param("sid")), m = null;
		String id = s.getString("share_id");
		s.put("total_clicks", String.valueOf(s.optInt("total_clicks") + 1));
		try {
			m = c.member();
		} catch (Call.Fail notLoggedIn) {
		}
		JSONObject d = row(c, s).put("goods_id", s.optString("goods_id", "0")).put("intro", s.optString("intro"))
				.put("reference_channel", s.getString("reference_channel")).put("user_avatar", c.img("avatar/u" + s.getString("user_id") + ".jpg"))
				.put("liked", m != null && at(c.list("likes"), m.optString("member_id"), "share_id", id) >= 0 ? "1" : "0")
				.put("promotion_url", s.optString("promotion_url", "http://item.shop.example/item.htm?id=" + (520000 + s.getInt("share_id"))));
		d.put("cover_width", d.get("img_pro_width")).put("cover_height", d.get("img_pro_height"));
		// an outfit: per category a group of single-item shares
		JSONArray matchs = new JSONArray(), images = new JSONArray(), recommend = new JSONArray();
		JSONObject groups = s.optJSONObject("matchs");
		for (Iterator<String> it = groups == null ? Collections.<String>emptyIterator() : groups.keys(); it.hasNext(); ) {
			String cat = it.next();
			JSONArray ids = groups.getJSONArray(cat), data = new JSONArray();
			for (int i = 0; i < ids.length(); i++)
				data.put(copy(share(c, ids.getString(i)), "share_id price reference_channel").put("image_path", c.img("share/" + ids.getString(i) + "/")));
			matchs.put(new JSONObject().put("category_id", cat).put("cover", data.getJSONObject(0).getString("image_path")).put("data", data));
		}
		for (int i = 1; i <= 3; i++)
			images.put(new JSONObject().put("id", String.valueOf(i)).put("url", c.img("share/" + id + "/" + i + "/"))
					.put("desc", s.getString("title") + " " + i).put("cover", i == 1));
		JSONArray all = c.db.getJSONArray("shares");
		for (int i = 0; i < all.length() && recommend.length() < 3; i++) {
			JSONObject x = all.getJSONObject(i);
			if (!x.getString("share_id").equals(id) && "1".equals(x.getString("have_match")) && x.getString("category_id").equals(s.getString("category_id")))
				recommend.put(copy(x, "share_id title user_nickname").put("user_avatar", c.img("avatar/u" + x.getString("user_id") + ".jpg"))
						.put("image_path", c.img("share/" + x.getString("share_id") + "/")));
		}
		return d.put("matchs", matchs).put("images_array", images).put("recommend", recommend);
	}

	/** A like toggles: the first call adds it, the next removes it. */
	private static Object like(Call c) throws Exception {
		JSONObject s = share(c, c.param("sid"));
		String mid = c.member().optString("member_id"), id = s.getString("share_id");
		JSONArray likes = c.list("likes");
		int i = at(likes, mid, "share_id", id), n = s.optInt("total_likes");
		if (i >= 0) likes.remove(i);
		else likes.put(new JSONObject().put("member_id", mid).put("share_id", id));
		s.put("total_likes", String.valueOf(i >= 0 ? n - 1 : n + 1));
		return new JSONObject().put("result", i >= 0 ? "-1" : "1");
	}

	/** A sale row (rec, sale) with its first three goods. */
	private static JSONObject sale(Call c, JSONObject x) throws Exception {
		JSONArray ids = x.getJSONArray("goods"), info = new JSONArray();
		for (int i = 0; i < ids.length() && i < 3; i++) {
			JSONObject g = raw(c, ids.getString(i));
			info.put(new JSONObject().put("goods_id", g.getString("goods_id")).put("goods_image", c.img(g.getString("goods_image")))
					.put("xianshi_price", price(x, g)));
		}
		return copy(x, "xianshi_id xianshi_name xianshi_zhekou").put("store_labela", c.img(x.getString("store_labela"))).put("goods_info", info);
	}

	private static String price(JSONObject sale, JSONObject g) throws JSONException {
		return Call.money(g.getDouble("goods_price") * sale.getDouble("xianshi_zhekou") / 10);
	}

	/** The promotion price of goods g: its price in a running sale, else its own promotion_price ("" for none). */
	private static String promotion(Call c, JSONObject g) throws JSONException {
		JSONArray sales = c.db.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++)
			if (sales.getJSONObject(i).getJSONArray("goods").toString().contains("\"" + g.getString("goods_id") + "\"")) return price(sales.getJSONObject(i), g);
		return g.optString("promotion_price");
	}

	/** The filter lists (empty POST), or the goods of a brand having all attribute value ids of a_id ("v_v"). */
	private static Object search(Call c, String kind) throws Exception {
		if (!c.params.containsKey("a_id") && !c.params.containsKey("curpage")) return c.db.getJSONObject("search").getJSONObject(kind);
		String brand = c.opt("b_id", c.opt("p_id", "")), attrs = c.opt("a_id", "");
		JSONArray all = c.db.getJSONArray("goods"), rows = new JSONArray();
		next:
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.getJSONObject(i);
			if (!kind.equals(g.optString("gc")) || !brand.isEmpty() && !brand.equals(g.optString("brand_id"))) continue;
			for (String a : attrs.isEmpty() ? new String[0] : attrs.split("_"))
				if (!g.getJSONArray("attrs").toString().contains("\"" + a + "\"")) continue next;
			rows.put(copy(g, "goods_id goods_price goods_marketprice goods_name goods_storage store_id").put("goods_image", c.img(g.getString("goods_image"))));
		}
		if (rows.length() == 0) throw new Call.Fail("0", "没有找到相关商品", false);
		return new JSONObject().put("goods_list", c.page(rows, c.num("curpage", 1), c.num("page", 16)));
	}

	private static Object detail(Call c) throws Exception {
		JSONObject g = raw(c, c.param("goods_id"));
		String id = g.getString("goods_id"), family = g.optString("family");
		JSONArray evals = Call.where(c.list("evaluations"), "geval_goodsid", id), all = c.db.getJSONArray("goods"), commend = new JSONArray();
		int stars = 0;
		for (int i = 0; i < evals.length(); i++) stars += evals.getJSONObject(i).optInt("geval_scores");
		JSONObject info = copy(g, "goods_id goods_name goods_price goods_marketprice goods_storage store_id store_name").put("promotion_price", promotion(c, g))
				.put("evaluation_count", evals.length()).put("evaluation_good_star", evals.length() == 0 ? 5 : Math.round((float) stars / evals.length()));
		// specs: the goods of one family link to each other by "vid|vid" (numeric order)
		JSONObject specList = new JSONObject();
		if (!family.isEmpty()) {
			JSONObject f = c.db.getJSONObject("families").getJSONObject(family);
			info.put("goods_spec", g.getJSONObject("spec")).put("spec_name", f.getJSONObject("spec_name")).put("spec_value", f.getJSONObject("spec_value"));
			JSONArray members = Call.where(all, "family", family);
			for (int i = 0; i < members.length(); i++) {
				List<Integer> vids = new ArrayList<Integer>();
				for (Iterator<String> it = members.getJSONObject(i).getJSONObject("spec").keys(); it.hasNext(); ) vids.add(Integer.valueOf(it.next()));
				Collections.sort(vids);
				StringBuilder key = new StringBuilder();
				for (Integer v : vids) key.append(key.length() > 0 ? "|" : "").append(v);
				specList.put(key.toString(), members.getJSONObject(i).getString("goods_id"));
			}
		}
		for (int i = 0; i < all.length() && commend.length() < 4; i++) {
			JSONObject x = all.getJSONObject(i);
			if (!x.getString("goods_id").equals(id) && x.optString("gc").equals(g.optString("gc")))
				commend.put(copy(x, "goods_id goods_name goods_price").put("goods_image_url", c.img(x.getString("goods_image"))));
		}
		return new JSONObject().put("goods_image", c.img(g.getString("goods_image")) + "," + c.img("goods/" + id + "/2.jpg") + "," + c.img("goods/" + id + "/3.jpg"))
				.put("goods_info", info).put("spec_list", specList).put("goods_commend_list", commend);
	}

	private static JSONObject raw(Call c, String id) throws Call.Fail, JSONException {
		return Call.find(c.db.getJSONArray("goods"), "goods_id", id, "商品不存在");
	}

	private static String count(Call c, String mid) throws JSONException {
		return String.valueOf(Call.where(c.list("cart"), "member_id", mid).length());
	}

	/** Index of the member's row in list whose field equals value, or -1. */
	private static int at(JSONArray list, String mid, String field, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			if (mid.equals(r.optString("member_id")) && value.equals(r.optString(field))) return i;
		}
		return -1;
	}

	/** A comma list filter: empty takes all. */
	private static boolean in(String list, String value) {
		return list.isEmpty() || ("," + list + ",").contains("," + value + ",");
	}

	private static JSONObject copy(JSONObject from, String fields) throws JSONException {
		JSONObject to = new JSONObject();
		for (String f : fields.split(" ")) if (from.has(f)) to.put(f, from.get(f));
		return to;
	}

	private static JSONObject dup(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONArray rev(JSONArray a) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--) out.put(a.get(i));
		return out;
	}

	/** Turns the image name in field into a URL. */
	private static JSONObject face(Call c, JSONObject o, String field) throws JSONException {
		return o.put(field, c.img(o.optString(field)));
	}

}
