/*
 * Describes taobao.shopcats.list.get, a call that carries no parameters of its own.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.shopcats.list.get(获取卖家店铺内类目)
 * &lt;/p&gt;
 */
public class ShopCatsGetRequest implements TopRequest {
	@Override
	public String getApiName() {
		return "taobao.shopcats.list.get";
	}

	@Override
	public Map<String, String> getTextParams() {
		// An empty map is returned, not null, so callers can treat every request the same way.
		TopHashMap params = new TopHashMap();
		return params;
	}
}
