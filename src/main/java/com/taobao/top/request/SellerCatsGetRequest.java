/*
 * Describes one taobao.sellercats.list.get call: setNick stores the nick, and getTextParams,
 * called afterwards, copies it into a newly built map under the key "nick".
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.sellercats.list.get(获取卖家自定义类目)
 * &lt;/p&gt;
 */
public class SellerCatsGetRequest implements TopRequest {
	private String nick;

	public void setNick(String nick) {
		this.nick = nick;
	}

	@Override
	public String getApiName() {
		return "taobao.sellercats.list.get";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		params.put("nick", this.nick);
		return params;
	}
}
