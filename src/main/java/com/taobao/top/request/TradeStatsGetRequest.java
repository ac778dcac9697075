/*
 * Reuses every parameter of ItemStatsGetRequest and only changes the call name to
 * taobao.tradestats.get.
 */
package com.taobao.top.request;

/**
 * &lt;p&gt;
 * taobao.tradestats.get(交易量数据)
 * &lt;/p&gt;
 */
public class TradeStatsGetRequest extends ItemStatsGetRequest {
	@Override
	public String getApiName() {
		return "taobao.tradestats.get";
	}
}
