/*
 * Part of the backend replacement (see ShopServer): one request, its merged fields, the member its key
 * names, and the envelope {"code":200,"datas":...,"hasmore":...} or {"code":400,"datas":{"error":...}}.
 */
package babygo.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

public class Call {

	/** A refusal: code 400 (or another code) with datas.error. */
	public static class Fail extends Exception {
		final String code;
		final boolean login;

		public Fail(String error) {
			this("400", error, false);
		}

		Fail(String code, String error, boolean login) {
			super(error);
			this.code = code;
			this.login = login;
		}
	}

	final ShopServer server;
	final JSONObject db;
	final Map<String, String> params;
	/** Set by a handler whose reply pages: "more pages follow". */
	Boolean hasmore;

	Call(ShopServer server, Map<String, String> params) {
		this.server = server;
		this.db = server.db;
		this.params = params;
	}

	JSONObject answer(ShopServer.Handler handler) throws JSONException {
		try {
			Object datas = handler.handle(this);
			JSONObject reply = new JSONObject().put("code", 200).put("datas", datas == null ? "1" : datas);
			if (hasmore != null) reply.put("hasmore", hasmore.booleanValue());
			return reply;
		} catch (Fail f) {
			JSONObject reply = failure(f.getMessage()).put("code", f.code);
			if (f.login) reply.put("login", "0");
			return reply;
		} catch (Exception e) {
			return failure(String.valueOf(e));
		}
	}

	static JSONObject failure(String error) throws JSONException {
		return new JSONObject().put("code", 400).put("datas", new JSONObject().put("error", error));
	}

	/** A field the app always sends; missing, the call fails. */
	String param(String name) throws Fail {
		String value = params.get(name);
		if (value == null) throw new Fail("缺少参数 " + name);
		return value;
	}

	String opt(String name, String fallback) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? fallback : value;
	}

	int num(String name, int fallback) {
		try {
			return (int) Double.parseDouble(opt(name, String.valueOf(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The member whose key was sent; none: the reply carries "login". */
	JSONObject member() throws Fail, JSONException {
		String key = opt("key", "");
		JSONArray members = db.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.getJSONObject(i);
			if (!key.isEmpty() && key.equals(m.optString("key"))) return m;
		}
		throw new Fail("400", "请登录", true);
	}

	/** A list kept in the db under name, made when first asked for. */
	JSONArray list(String name) throws JSONException {
		if (!db.has(name)) db.put(name, new JSONArray());
		return db.getJSONArray(name);
	}

	/** The next number for ids of the list kind name (db "ids" counters). */
	String nextId(String name) throws JSONException {
		JSONObject ids = db.optJSONObject("ids");
		if (ids == null) db.put("ids", ids = new JSONObject());
		int next = ids.optInt(name, 100) + 1;
		ids.put(name, next);
		return String.valueOf(next);
	}

	/** Rows of list whose field equals value. */
	static JSONArray where(JSONArray list, String field, String value) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.getJSONObject(i);
			if (value.equals(row.optString(field))) out.put(row);
		}
		return out;
	}

	/** The first row of list whose field equals value, or a failure with error. */
	static JSONObject find(JSONArray list, String field, String value, String error) throws Fail, JSONException {
		JSONArray rows = where(list, field, value);
		if (rows.length() == 0) throw new Fail(error);
		return rows.getJSONObject(0);
	}

	/** Page (1-based) of size rows; sets hasmore when more follow. */
	JSONArray page(JSONArray rows, int page, int size) throws JSONException {
		JSONArray out = new JSONArray();
		int from = Math.max(0, (page - 1) * size);
		for (int i = from; i < rows.length() && i < from + size; i++) out.put(rows.get(i));
		hasmore = from + size < rows.length();
		return out;
	}

	/** An absolute URL of a placeholder image on this server; a name that is already a URL stays. */
	String img(String name) {
		return name.startsWith("http") ? name : server.url() + "img/" + name;
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** Takes row (that very object) out of list. */
	static void remove(JSONArray list, JSONObject row) {
		for (int i = list.length() - 1; i >= 0; i--)
			if (list.opt(i) == row) list.remove(i);
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
