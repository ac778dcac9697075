/*
 * Part of the backend replacement (see ShopServer): the paths of one area. The account: login,
 * register, profile, password, version, babies, addresses and areas, ID cards.
 */
package babygo.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.UUID;

class Account {

	/** Fields of member_info that op=edit may change. */
	static final String[] INFO = {"email", "areaid", "cityid", "areainfo", "birthday"};
	static final String[] ADDRESS = {"true_name", "city_id", "area_id", "area_info", "address", "tel_phone", "mob_phone", "is_default"};
	static final String[] BABY = {"bname", "img", "birthyear", "birthmonth", "birthday"};

	static void register() {
		ShopServer.route("login/", c -> {
			JSONArray rows = Call.where(c.list("members"), "username", c.param("username"));
			String password = c.param("password");
			for (int i = 0; i < rows.length(); i++)
				if (!password.isEmpty() && password.equals(rows.getJSONObject(i).optString("password"))) return login(rows.getJSONObject(i));
			throw new Call.Fail("用户名或密码错误");
		});
		// 注册失败也是 code 200，错误放在 datas.error
		ShopServer.route("login/register", c -> {
			String name = c.opt("username", ""), password = c.opt("password", "");
			String error = name.isEmpty() || password.isEmpty() ? "用户名和密码不能为空"
					: !password.equals(c.opt("password_confirm", "")) ? "两次输入的密码不一致"
					: Call.where(c.list("members"), "username", name).length() > 0 ? "该用户名已被注册" : null;
			if (error != null) return new JSONObject().put("error", error);
			return login(member(c, name).put("password", password).put("email", c.opt("email", "")));
		});
		ShopServer.route("login/unite_login", c -> {
			String type = c.param("type"), openid = c.param("openid");
			JSONArray found = Call.where(Call.where(c.list("members"), "type", type), "openid", openid);
			return login(found.length() > 0 ? found.getJSONObject(0)
					: member(c, c.param("username")).put("type", type).put("openid", openid).put("email", c.opt("eamil", "")));
		});
		ShopServer.route("member_index/", c -> {
			JSONObject m = c.member();
			return new JSONObject().put("member_info", new JSONObject(m, new String[]{"predepoit", "credits", "point", "email", "areaid", "cityid", "areainfo", "birthday"})
					.put("user_name", m.getString("username")).put("avator", c.img("avatar/" + m.getString("member_id") + ".png")));
		});
		ShopServer.route("member_index/edit", c -> {
			fill(c, c.member(), false, INFO);
			return "1";
		});
		ShopServer.route("member_index/editPasswd", c -> {
			JSONObject m = c.member();
			String password = c.param("new_password");
			if (!c.param("old_password").equals(m.optString("password"))) throw new Call.Fail("原密码错误");
			if (password.isEmpty() || !password.equals(c.param("confirm_password"))) throw new Call.Fail("两次输入的新密码不一致");
			m.put("password", password);
			return "1";
		});
		ShopServer.route("version/", c -> new JSONObject(c.db.getJSONObject("version"), new String[]{"version", "update_time", "update_msg"})
				.put("download_url", c.server.url() + "download/babygo.apk"));

		// 宝宝
		ShopServer.route("user:get_user_babys", c -> {
			JSONArray rows = Call.where(c.list("babies"), "member_id", uid(c)), list = new JSONArray();
			for (int i = 0; i < rows.length(); i++) list.put(baby(c, rows.getJSONObject(i)));
			if (list.length() == 0) throw new Call.Fail("没有获取到相关信息");
			return new JSONObject().put("babylist", list);
		});
		ShopServer.route("user:get_baby_by_bid", c -> baby(c, Call.find(c.list("babies"), "bid", c.param("bid"), "没有获取到相关信息")));
		ShopServer.route("user:add_one_baby", c -> {
			JSONObject b = fill(c, new JSONObject().put("member_id", uid(c)), true, BABY).put("avatar", c.opt("avatar", ""));
			baby(c, b.put("img", b.optInt("img")));
			c.list("babies").put(b.put("bid", c.nextId("baby")));
			return new JSONObject().put("bid", b.getString("bid"));
		});
		ShopServer.route("user:update_one_baby", c -> {
			JSONObject b = Call.find(Call.where(c.list("babies"), "member_id", uid(c)), "bid", c.param("bid"), "没有找到这个宝宝");
			fill(c, fill(c, b, false, BABY), false, "avatar").put("img", b.optInt("img"));
			return new JSONObject().put("bid", b.getString("bid"));
		});
		ShopServer.route("upload:upload_baby_avatar", c -> {
			String name = "avatar/upload" + c.nextId("upload") + ".jpg";
			c.server.uploads.put("/img/" + name, Base64.getDecoder().decode(c.param("base64_img")));
			return new JSONObject().put("data", new JSONObject().put("file_path", c.img(name)));
		});

		// 收货地址，地区
		ShopServer.route("member_address/address_list", c -> new JSONObject().put("address_list", addresses(c)));
		ShopServer.route("member_address/address_info", c -> new JSONObject().put("address_info", address(c)));
		ShopServer.route("member_address/address_add", c -> {
			JSONObject a = fill(c, new JSONObject().put("member_id", uid(c)), true, ADDRESS).put("address_id", c.nextId("address"));
			c.list("addresses").put(a);
			byDefault(c, a);
			return new JSONObject().put("address_id", a.getString("address_id"));
		});
		ShopServer.route("member_address/address_edit", c -> {
			byDefault(c, fill(c, address(c), false, ADDRESS));
			return "1";
		});
		ShopServer.route("member_address/address_del", c -> {
			Call.remove(c.list("addresses"), address(c));
			return "1";
		});
		// db "areas": {parent area_id ("0" for provinces): [{area_id, area_name}]}
		ShopServer.route("member_address/area_list", c -> {
			JSONArray areas = c.db.getJSONObject("areas").optJSONArray(c.opt("area_id", "0"));
			return new JSONObject().put("area_list", areas == null ? new JSONArray() : areas);
		});

		// 身份证
		ShopServer.route("member_idcard/getList", c -> idcards(c));
		ShopServer.route("member_idcard/add", c -> {
			JSONObject card = new JSONObject().put("user_id", uid(c)).put("names", c.param("idcard_name"))
					.put("id_number", c.param("idcard_number")).put("id", c.nextId("idcard"));
			c.list("idcards").put(card);
			return new JSONObject().put("id", card.getString("id"));
		});
		ShopServer.route("member_idcard/edit", c -> {
			idcard(c).put("names", c.param("idcard_name")).put("id_number", c.param("idcard_number"));
			return "1";
		});
		ShopServer.route("member_idcard/del", c -> {
			Call.remove(c.list("idcards"), idcard(c));
			return "1";
		});
	}

	/** A new member with an empty purse, added to db "members". */
	static JSONObject member(Call c, String name) throws JSONException {
		JSONObject m = new JSONObject().put("member_id", c.nextId("member")).put("username", name)
				.put("predepoit", "0.00").put("credits", "0").put("point", "0");
		c.list("members").put(m);
		return m;
	}

	/** datas of a login; the member keeps its key, or gets a new random one. */
	static JSONObject login(JSONObject m) throws JSONException {
		if (m.optString("key").isEmpty()) m.put("key", UUID.randomUUID().toString().replace("-", ""));
		return new JSONObject().put("username", m.getString("username")).put("key", m.getString("key"));
	}

	static String uid(Call c) throws Call.Fail, JSONException {
		return c.member().getString("member_id");
	}

	/** Copies the fields sent into row: strict, each must be there; else only those sent. */
	static JSONObject fill(Call c, JSONObject row, boolean strict, String... fields) throws Call.Fail, JSONException {
		for (String f : fields)
			if (strict || c.params.containsKey(f)) row.put(f, c.param(f));
		return row;
	}

	/**
	 * A baby as the app reads it, the age counted from the birth date to today. A seed row may give
	 * "born_days_ago" instead of the date: it becomes the date when first read.
	 */
	static JSONObject baby(Call c, JSONObject b) throws JSONException {
		LocalDate today = LocalDate.now();
		if (b.has("born_days_ago")) {
			LocalDate d = today.minusDays(b.getLong("born_days_ago"));
			b.remove("born_days_ago");
			b.put("birthyear", "" + d.getYear()).put("birthmonth", "" + d.getMonthValue()).put("birthday", "" + d.getDayOfMonth());
		}
		LocalDate birth = LocalDate.of(b.getInt("birthyear"), b.getInt("birthmonth"), b.getInt("birthday"));
		boolean unborn = birth.isAfter(today);
		Period p = unborn ? Period.ZERO : Period.between(birth, today);
		String avatar = b.optString("avatar");
		return new JSONObject(b, new String[]{"bid", "bname", "birthyear", "birthmonth", "birthday", "img"})
				.put("avatar", avatar.isEmpty() ? c.img("avatar/baby" + b.optString("bid") + ".png") : avatar)
				.put("age", new JSONObject().put("not_birth", unborn ? "1" : "0").put("age_year", "" + p.getYears())
						.put("age_month", "" + p.getMonths()).put("age_day", "" + p.getDays()));
	}

	static JSONArray addresses(Call c) throws Call.Fail, JSONException {
		return Call.where(c.list("addresses"), "member_id", uid(c));
	}

	static JSONObject address(Call c) throws Call.Fail, JSONException {
		return Call.find(addresses(c), "address_id", c.param("address_id"), "该地址不存在");
	}

	/** A default address (is_default "1") takes the flag from the member's others. */
	static void byDefault(Call c, JSONObject a) throws Call.Fail, JSONException {
		if (!"1".equals(a.optString("is_default"))) return;
		JSONArray rows = addresses(c);
		for (int i = 0; i < rows.length(); i++)
			if (rows.get(i) != a) rows.getJSONObject(i).put("is_default", "0");
	}

	static JSONArray idcards(Call c) throws Call.Fail, JSONException {
		return Call.where(c.list("idcards"), "user_id", uid(c));
	}

	static JSONObject idcard(Call c) throws Call.Fail, JSONException {
		return Call.find(idcards(c), "id", c.param("idcard_id"), "该身份证信息不存在");
	}
}
