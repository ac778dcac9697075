/*
 * Describes one taobao.shipping.addresses.get call: setFields stores the requested field list, and
 * getTextParams copies it under the key "fields" into a map built anew on each call.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.shipping.addresses.get(获取淘宝用户的收货地址)
 * &lt;/p&gt;
 */
public class ShippingAddressesGetRequest implements TopRequest {
	private String fields;

	public void setFields(String fields) {
		this.fields = fields;
	}

	@Override
	public String getApiName() {
		return "taobao.shipping.addresses.get";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		params.put("fields", this.fields);
		return params;
	}
}
