/*
 * Part of the backend replacement (see ShopServer): buying (confirm, freight, submit, pay amount), the
 * member's orders (list, detail, cancel, receive, tracking, reviews), invoices, refunds and returns.
 * db "orders" [{order_id, member_id, pay_sn, store_id, order_state (0 已取消, 10 待付款, 20 待发货,
 * 30 待收货, 40 交易完成), extend_order_common, goods [{rec_id, goods_id...}], express...}];
 * "refunds" (refund_type 1 refund, 2 return), "invoices", "express_companies", "store_freight",
 * "oversea_stores"; reviews go to Shop's "evaluations".
 */
package babygo.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Most handlers registered here find the member via c.member() and change the db lists in place:
 * "orders", "refunds", "invoices" and the shared "cart". For buying, stores() groups the requested
 * lines by store, buy_step1 moves the stores in "oversea_stores" into their own maps, and
 * buy_step2 writes one order per store under a single new pay_sn, taking the bought rows out of
 * the cart when ifcart is 1. getPayData sums order_amount over the member's orders with that
 * pay_sn. Here only cancel (10 to 0), receive (30 to 40) and the one review allowed at state 40
 * change an order. refund() adds a pending record and sets the order's lock_state; cancel()
 * removes that record and sets the lock again from the order's other open records.
 */
class Orders {

	static final String[][] STATES = {{"0", "已取消"}, {"10", "待付款"}, {"20", "待发货"}, {"30", "待收货"}, {"40", "交易完成"}};
	static final String[] SELLER = {"", "待审核", "同意", "不同意"};
	static final String[] REFUND = {"", "处理中", "待管理员处理", "已完成"};

	static void register() {
		ShopServer.route("member_buy/buy_step1", c -> {
			JSONObject m = c.member(), stores = stores(c, m), address = null;
			JSONArray mine = mine(c, "addresses", m);
			for (int i = 0; i < mine.length(); i++)
				if (address == null || "1".equals(mine.getJSONObject(i).optString("is_default")) && !"1".equals(address.optString("is_default")))
					address = mine.getJSONObject(i);
			// stores shipping from abroad (db "oversea_stores") are listed apart and need an ID card
			StringBuilder hash = new StringBuilder(), seaHash = new StringBuilder();
			JSONObject sea = new JSONObject(), seaTotal = new JSONObject();
			List<String> sids = new ArrayList<String>();
			for (Iterator<String> it = stores.keys(); it.hasNext(); ) sids.add(it.next());
			for (String sid : sids) {
				if (!oversea(c, sid)) {
					hash.append(hash.length() > 0 ? "," : "").append(sid);
					continue;
				}
				JSONObject s = (JSONObject) stores.remove(sid);
				sea.put(sid, s.getJSONArray("goods_list"));
				seaTotal.put(sid, s.getString("store_goods_total"));
				seaHash.append(seaHash.length() > 0 ? "," : "").append(sid);
			}
			return new JSONObject().putOpt("address_info", address).put("is_oversea", sea.length() > 0).put("ifshow_offpay", "true")
					.put("vat_hash", "vat").put("freight_hash", hash.toString())
					.put("store_cart_list", stores.length() == 0 ? new JSONArray() : stores).put("store_cart_list_oversea", sea)
					.put("store_goods_total_oversea", seaTotal).put("freight_hash_oversea", seaHash.toString());
		});
		ShopServer.route("member_buy/change_address", c -> {
			c.member();
			JSONObject content = new JSONObject(), sea = new JSONObject();
			for (String sid : c.opt("freight_hash", "").split(",")) if (!sid.isEmpty()) content.put(sid, freight(c, sid));
			for (String sid : c.opt("freight_hash_oversea", "").split(",")) if (!sid.isEmpty()) sea.put(sid, freight(c, sid));
			return new JSONObject().put("state", "success").put("content", content.length() == 0 ? new JSONArray() : content)
					.put("oversea_content", sea.length() == 0 ? new JSONArray() : sea).put("allow_offpay", "1").put("offpay_hash", "offpay");
		});
		ShopServer.route("member_buy/buy_step2", c -> {
			JSONObject m = c.member(), stores = stores(c, m);
			JSONObject a = Call.find(mine(c, "addresses", m), "address_id", c.param("address_id"), "请选择收货地址");
			if (stores.length() == 0) throw new Call.Fail("请选择商品");
			for (Iterator<String> it = stores.keys(); it.hasNext(); )
				if (oversea(c, it.next())) Call.find(Account.idcards(c), "id", c.opt("idcard_id", ""), "身份信息为空");
			String paySn = sn("9000", c.nextId("pay"));
			JSONObject common = new JSONObject().put("reciver_name", a.optString("true_name")).put("reciver_info", new JSONObject()
					.put("address", a.optString("area_info") + " " + a.optString("address"))
					.put("phone", a.optString("mob_phone").isEmpty() ? a.optString("tel_phone") : a.optString("mob_phone")));
			for (Iterator<String> it = stores.keys(); it.hasNext(); ) {
				String sid = it.next(), id = c.nextId("order");
				JSONObject s = stores.getJSONObject(sid);
				JSONArray goods = new JSONArray(), lines = s.getJSONArray("goods_list");
				for (int i = 0; i < lines.length(); i++) {
					JSONObject l = lines.getJSONObject(i);
					goods.put(new JSONObject().put("rec_id", c.nextId("rec")).put("goods_id", l.get("goods_id")).put("goods_name", l.get("goods_name"))
							.put("goods_price", l.get("goods_price")).put("goods_num", l.get("goods_num")).put("goods_image", l.get("goods_image")));
					if ("1".equals(c.opt("ifcart", "0"))) Call.remove(c.list("cart"), Call.find(c.list("cart"), "cart_id", l.getString("cart_id"), "购物车中没有该商品"));
				}
				double total = s.getDouble("store_goods_total"), fee = Double.parseDouble(s.getString("freight"));
				c.list("orders").put(new JSONObject().put("order_id", id).put("order_sn", sn("8000", id)).put("pay_sn", paySn)
						.put("member_id", m.optString("member_id")).put("store_id", sid).put("store_name", s.get("store_name"))
						.put("goods_amount", Call.money(total)).put("shipping_fee", Call.money(fee)).put("order_amount", Call.money(total + fee))
						.put("order_state", "offline".equals(c.opt("pay_name", "online")) ? "20" : "10").put("evaluation_state", "0")
						.put("lock_state", "0").put("add_time", String.valueOf(Call.now())).put("payment_time", "0")
						.put("payment_code", c.opt("pay_name", "online")).put("invoice_id", c.opt("invoice_id", "0"))
						.put("idcard_id", oversea(c, sid) ? c.param("idcard_id") : "0").put("extend_order_common", common).put("goods", goods));
			}
			return new JSONObject().put("pay_sn", new JSONObject().put("pay_sn", paySn));
		});
		ShopServer.route("member_payment/getPayData", c -> {
			JSONArray orders = Call.where(mine(c, "orders", c.member()), "pay_sn", c.param("pay_sn"));
			if (orders.length() == 0) throw new Call.Fail("订单不存在");
			double sum = 0;
			for (int i = 0; i < orders.length(); i++) sum += orders.getJSONObject(i).getDouble("order_amount");
			return new JSONObject().put("pay_amount", Call.money(sum));
		});

		ShopServer.route("member_order/order_list", c -> {
			String type = c.opt("state_type", "state_all");
			JSONArray orders = newest(mine(c, "orders", c.member()), "order_id"), groups = new JSONArray();
			JSONObject bySn = new JSONObject();
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				String st = o.getString("order_state");
				if (type.equals("state_new") && !st.equals("10") || type.equals("state_pay") && !st.equals("20")
						|| type.equals("state_send") && !st.equals("30")
						|| type.equals("state_noeval") && !(st.equals("40") && "0".equals(o.optString("evaluation_state")))) continue;
				String paySn = o.getString("pay_sn");
				if (!bySn.has(paySn)) {
					bySn.put(paySn, new JSONObject().put("pay_sn", paySn).put("add_time", o.get("add_time")).put("order_list", new JSONArray()));
					groups.put(bySn.get(paySn));
				}
				bySn.getJSONObject(paySn).getJSONArray("order_list").put(out(c, o, false));
			}
			return new JSONObject().put("order_group_list", c.page(groups, c.num("curpage", 1), 10));
		});
		ShopServer.route("member_order/view", c -> new JSONObject().put("order_info", out(c, order(c, c.member()), true)));
		ShopServer.route("member_order/order_cancel", c -> {
			JSONObject o = order(c, c.member());
			if (!o.getString("order_state").equals("10")) throw new Call.Fail("该订单不能取消");
			o.put("order_state", "0");
			return "1";
		});
		ShopServer.route("member_order/order_receive", c -> {
			JSONObject o = order(c, c.member());
			if (!o.getString("order_state").equals("30")) throw new Call.Fail("该订单不能确认收货");
			o.put("order_state", "40").put("finnshed_time", String.valueOf(Call.now()));
			return "1";
		});
		ShopServer.route("member_order/get_express", c -> {
			JSONObject e = order(c, c.member()).optJSONObject("express");
			if (e == null) throw new Call.Fail("暂无物流信息");
			return e;
		});
		ShopServer.route("member_evaluate/add", c -> {
			JSONObject m = c.member(), o = order(c, m);
			if (!o.getString("order_state").equals("40") || !"0".equals(o.optString("evaluation_state"))) throw new Call.Fail("该订单不能评价");
			JSONArray goods = o.getJSONArray("goods");
			for (int i = 0; i < goods.length(); i++) {
				String gid = goods.getJSONObject(i).getString("goods_id");
				c.list("evaluations").put(new JSONObject().put("geval_id", c.nextId("geval")).put("geval_goodsid", gid)
						.put("geval_orderid", o.get("order_id")).put("buyer_name", m.optString("username"))
						.put("buyer_avatar", m.optString("avator").isEmpty() ? "avatar/m" + m.optString("member_id") + ".jpg" : m.optString("avator")).put("buyer_babys", "")
						.put("geval_content", c.opt("goods[" + gid + "][comment]", "")).put("geval_scores", c.opt("goods[" + gid + "][score]", "5"))
						.put("geval_addtime", String.valueOf(Call.now())).put("goods_spec", ""));
			}
			o.put("evaluation_state", "1");
			return new JSONObject().put("msg", "评价成功");
		});

		ShopServer.route("member_invoice/invoice_list", c -> {
			JSONArray list = new JSONArray(), mine = mine(c, "invoices", c.member());
			for (int i = 0; i < mine.length(); i++) {
				JSONObject v = mine.getJSONObject(i);
				list.put(new JSONObject().put("inv_id", v.get("inv_id")).put("inv_title", v.get("inv_title")).put("inv_content", v.get("inv_content")));
			}
			return new JSONObject().put("invoice_list", list);
		});
		ShopServer.route("member_invoice/invoice_content_list", c ->
				new JSONObject().put("invoice_content_list", new JSONArray().put("明细").put("办公用品").put("母婴用品")));
		ShopServer.route("member_invoice/invoice_add", c -> {
			JSONObject m = c.member();
			String title = "company".equals(c.opt("inv_title_select", "person")) ? c.opt("inv_title", "") : "个人";
			if (title.isEmpty()) throw new Call.Fail("请填写公司抬头");
			String id = c.nextId("invoice");
			c.list("invoices").put(new JSONObject().put("inv_id", id).put("member_id", m.optString("member_id"))
					.put("inv_title", title).put("inv_content", c.param("inv_content")));
			return new JSONObject().put("inv_id", id);
		});
		ShopServer.route("member_invoice/invoice_del", c -> {
			Call.remove(c.list("invoices"), Call.find(mine(c, "invoices", c.member()), "inv_id", c.param("inv_id"), "发票不存在"));
			return "1";
		});

		ShopServer.route("member_refund/add_refund_all", c -> {
			JSONObject o = order(c, c.member()), r = refund(c, o, "1", "0");
			JSONArray goods = o.getJSONArray("goods");
			int num = 0;
			for (int i = 0; i < goods.length(); i++) num += goods.getJSONObject(i).getInt("goods_num");
			JSONObject g = goods.getJSONObject(0);
			r.put("goods_name", g.get("goods_name")).put("goods_image", g.get("goods_image")).put("goods_num", String.valueOf(num))
					.put("refund_amount", o.get("order_amount"));
			return "1";
		});
		ShopServer.route("member_refund/add_refund", c -> {
			JSONObject o = order(c, c.member());
			JSONObject g = Call.find(o.getJSONArray("goods"), "rec_id", c.param("rec_id"), "订单商品不存在");
			refund(c, o, c.param("refund_type"), g.getString("rec_id")).put("goods_id", g.get("goods_id"))
					.put("goods_name", g.get("goods_name")).put("goods_image", g.get("goods_image")).put("goods_num", c.param("goods_num"))
					.put("refund_amount", c.param("refund_amount")).put("pic", c.opt("base64_img", ""));
			return "1";
		});
		ShopServer.route("member_refund/getList", c -> list(c, "1", "refund_list"));
		ShopServer.route("member_return/getList", c -> list(c, "2", "return_list"));
		ShopServer.route("member_refund/getOne", c -> new JSONObject().put("refund", out(c, record(c, "refund_id", "1"))));
		ShopServer.route("member_return/getOne", c -> new JSONObject().put("returns", out(c, record(c, "return_id", "2"))));
		ShopServer.route("member_refund/cancel", c -> cancel(c, record(c, "refund_id", "1")));
		ShopServer.route("member_return/cancel", c -> cancel(c, record(c, "return_id", "2")));
		ShopServer.route("member_return/ship", c -> new JSONObject().put("returns", out(c, record(c, "return_id", "2")))
				.put("express", c.db.getJSONObject("express_companies")));
		ShopServer.route("member_return/shipProcess", c -> {
			JSONObject r = record(c, "return_id", "2");
			if (!"2".equals(r.optString("seller_state")) || !"1".equals(r.optString("goods_state"))) throw new Call.Fail("该退货当前不能发货");
			if (!c.db.getJSONObject("express_companies").has(c.param("express_id"))) throw new Call.Fail("请选择物流公司");
			r.put("goods_state", "2").put("invoice_no", c.param("invoice_no")).put("express_id", c.param("express_id"))
					.put("ship_time", String.valueOf(Call.now()));
			return "1";
		});
	}

	/** The lines of cart_id ("cid|num,..." from the cart when ifcart is 1, else "goods_id|num") by store, as store_cart_list. */
	static JSONObject stores(Call c, JSONObject m) throws Exception {
		JSONObject stores = new JSONObject();
		for (String line : c.param("cart_id").split(",")) {
			if (line.isEmpty()) continue;
			String[] part = line.split("\\|");
			JSONObject cart = "1".equals(c.opt("ifcart", "0")) ? Call.find(mine(c, "cart", m), "cart_id", part[0], "购物车中没有该商品") : null;
			JSONObject g = Shop.goods(c, cart == null ? part[0] : cart.getString("goods_id"));
			int num = part.length > 1 ? (int) Double.parseDouble(part[1]) : 1;
			String sid = g.getString("store_id"), image = g.getString("goods_image");
			JSONObject s = stores.optJSONObject(sid);
			if (s == null) stores.put(sid, s = new JSONObject().put("store_name", Shop.store(c, sid)).put("store_goods_total", "0")
					.put("freight", freight(c, sid)).put("goods_list", new JSONArray()));
			JSONArray list = s.getJSONArray("goods_list");
			list.put(new JSONObject().put("goods_id", g.getString("goods_id")).put("goods_name", g.optString("goods_name"))
					.put("goods_num", String.valueOf(num)).put("goods_price", g.optString("goods_price")).put("goods_image", image)
					.put("goods_image_url", image).put("goods_freight", list.length() == 0 ? Double.parseDouble(s.getString("freight")) : 0)
					.put("store_id", sid).put("store_name", Shop.store(c, sid)).putOpt("cart_id", cart == null ? null : part[0]));
			s.put("store_goods_total", Call.money(s.getDouble("store_goods_total") + num * g.getDouble("goods_price")));
		}
		return stores;
	}

	static boolean oversea(Call c, String storeId) {
		JSONArray sea = c.db.optJSONArray("oversea_stores");
		return sea != null && sea.toString().contains("\"" + storeId + "\"");
	}

	static String freight(Call c, String storeId) {
		JSONObject f = c.db.optJSONObject("store_freight");
		return f == null ? "0" : f.optString(storeId, "0");
	}

	/** A new refund (refund_type "1") or return ("2") on order o, pending review; the order is locked. */
	static JSONObject refund(Call c, JSONObject o, String type, String recId) throws Exception {
		String id = c.nextId("refund");
		JSONObject r = new JSONObject().put("refund_id", id).put("refund_sn", sn("7000", id)).put("member_id", o.get("member_id"))
				.put("order_id", o.get("order_id")).put("order_sn", o.get("order_sn")).put("rec_id", recId).put("goods_id", "0")
				.put("refund_type", type).put("add_time", String.valueOf(Call.now())).put("buyer_message", c.opt("buyer_message", ""))
				.put("seller_message", "").put("seller_state", "1").put("refund_state", "1").put("goods_state", "1");
		c.list("refunds").put(r);
		o.put("lock_state", "1");
		return r;
	}

	/** The member's refund (type "1") or return ("2") named by the field idParam. */
	static JSONObject record(Call c, String idParam, String type) throws Exception {
		return Call.find(Call.where(mine(c, "refunds", c.member()), "refund_type", type), "refund_id", c.param(idParam), "记录不存在");
	}

	static Object cancel(Call c, JSONObject r) throws Exception {
		if (!"1".equals(r.optString("seller_state"))) throw new Call.Fail("商家已处理，不能取消");
		JSONArray all = c.list("refunds");
		Call.remove(all, r);
		String lock = "0";
		for (int i = 0; i < all.length(); i++) {
			JSONObject x = all.getJSONObject(i);
			if (x.optString("order_id").equals(r.optString("order_id")) && !"3".equals(x.optString("seller_state"))
					&& !"3".equals(x.optString("refund_state"))) lock = "1";
		}
		for (int i = 0; i < c.list("orders").length(); i++) {
			JSONObject o = c.list("orders").getJSONObject(i);
			if (o.optString("order_id").equals(r.optString("order_id"))) o.put("lock_state", lock);
		}
		return "1";
	}

	static JSONObject list(Call c, String type, String name) throws Exception {
		JSONArray rows = c.page(newest(Call.where(mine(c, "refunds", c.member()), "refund_type", type), "refund_id"),
				c.num("curpage", 1), c.num("page", 10)), list = new JSONArray();
		for (int i = 0; i < rows.length(); i++) list.put(out(c, rows.getJSONObject(i)));
		return new JSONObject().put(name, list);
	}

	/** A refund or return as the app reads it. */
	static JSONObject out(Call c, JSONObject r) throws Exception {
		JSONObject x = new JSONObject(r.toString()), o = Call.find(c.list("orders"), "order_id", r.optString("order_id"), "订单不存在");
		String image = c.img(r.optString("goods_image"));
		x.put("goods_image", image).put("goods_image_url", image).put("return_type", r.opt("refund_type"))
				.put("seller_state_text", SELLER[r.getInt("seller_state")]).put("refund_state_text", REFUND[r.getInt("refund_state")])
				.put("return_state_text", REFUND[r.getInt("refund_state")]).put("order_lock", o.opt("lock_state"))
				.put("seller_message", r.optString("seller_message").isEmpty() ? JSONObject.NULL : r.optString("seller_message"));
		if ("0".equals(r.optString("goods_id"))) x.put("order_goods", out(c, o, false).get("extend_order_goods"));
		return x;
	}

	/** An order as the list (detail false) or the detail (true) shows it. */
	static JSONObject out(Call c, JSONObject o, boolean detail) throws Exception {
		JSONObject x = new JSONObject(o.toString());
		x.remove("goods");
		x.remove("express");
		for (String[] s : STATES) if (s[0].equals(o.getString("order_state"))) x.put("state_desc", s[1]);
		JSONArray goods = o.getJSONArray("goods"), out = new JSONArray();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = new JSONObject(goods.getJSONObject(i).toString());
			String image = c.img(g.optString("goods_image"));
			g.put("goods_image", image).put("goods_image_url", image);
			if (detail) {
				JSONArray refunds = Call.where(Call.where(c.list("refunds"), "order_id", o.getString("order_id")), "rec_id", g.getString("rec_id"));
				g.put("extend_refund", refunds.length() == 0 ? new JSONArray() : refunds.getJSONObject(0));
			}
			out.put(g);
		}
		return x.put("extend_order_goods", out);
	}

	static JSONObject order(Call c, JSONObject m) throws Exception {
		return Call.find(mine(c, "orders", m), "order_id", c.param("order_id"), "订单不存在");
	}

	/** Rows of the db list name that belong to member m. */
	static JSONArray mine(Call c, String name, JSONObject m) throws JSONException {
		return Call.where(c.list(name), "member_id", m.optString("member_id"));
	}

	/** Rows by numeric id, highest (newest) first. */
	static JSONArray newest(JSONArray rows, String id) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) list.add(rows.getJSONObject(i));
		list.sort((a, b) -> Integer.parseInt(b.optString(id)) - Integer.parseInt(a.optString(id)));
		return new JSONArray(list);
	}

	static String sn(String prefix, String id) {
		return prefix + String.format(Locale.US, "%06d", Integer.parseInt(id));
	}

}
