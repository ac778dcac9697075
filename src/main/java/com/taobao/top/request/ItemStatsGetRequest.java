/*
 * Builds the parameters for the taobao.itemstats.get call. The setters store the requested fields
 * and the date range, getApiName gives the method name, and getTextParams copies all three into a
 * new TopHashMap for the caller to send.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Date;
import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.itemstats.get(商品量数据)
 * &lt;/p&gt;
 */
public class ItemStatsGetRequest implements TopRequest {
	private String fields;
	private Date startDate;
	private Date endDate;

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Override
	public String getApiName() {
		return "taobao.itemstats.get";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		params.put("fields", this.fields);
		// Dates go out as "yyyy-MM-dd HH:mm:ss" through TopHashMap.put.
		params.put("start_date", this.startDate);
		params.put("end_date", this.endDate);
		// A new map is built on each call, so a caller can change it without touching this
		// request.
		return params;
	}
}
