/*
 * Describes one taobao.suites.get call, which carries a single service code set through
 * setServiceCode.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.suites.get(自动续签订购关系查询)
 * &lt;/p&gt;
 */
public class SuitesGetRequest implements TopRequest {
	private String serviceCode;

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	@Override
	public String getApiName() {
		return "taobao.suites.get";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		// The camel-case field is sent under the underscore key "service_code".
		params.put("service_code", this.serviceCode);
		return params;
	}
}
