/*
 * Describes one taobao.shop.update call: three setters store the title, bulletin and description,
 * and getTextParams copies all three into a fresh map on each call.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.shop.update(更新店铺信息)
 * &lt;/p&gt;
 */
public class ShopUpdateRequest implements TopRequest {
	private String title;
	private String bulletin;
	private String description;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getApiName() {
		return "taobao.shop.update";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		params.put("title", this.title);
		params.put("bulletin", this.bulletin);
		// The description is sent under the key "desc", not "description", so the field name and
		// the parameter name differ.
		params.put("desc", this.description);
		return params;
	}
}
