/*
 * Describes one taobao.taobaoke.report.get call: setFields and setDate store the field list and
 * the day, and getTextParams copies both, under "fields" and "date", into a fresh map.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.taobaoke.report.get(按天取淘宝客报告)
 * &lt;/p&gt;
 */
public class TaobaokeReportGetRequest implements TopRequest {
	private String fields;
	private String date;

	public void setFields(String fields) {
		this.fields = fields;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public String getApiName() {
		return "taobao.taobaoke.report.get";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		params.put("fields", this.fields);
		params.put("date", this.date);
		return params;
	}
}
