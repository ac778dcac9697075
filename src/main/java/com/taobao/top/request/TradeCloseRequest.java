/*
 * Describes one taobao.trade.close call: setTid and setReason store the trade id and the close
 * reason, and getTextParams copies them into a fresh map.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.trade.close(关闭未付款交易)
 * &lt;/p&gt;
 */
public class TradeCloseRequest implements TopRequest {
	private Long tid;
	private String reason;

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String getApiName() {
		return "taobao.trade.close";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		// The Long tid goes to a TopHashMap put that takes a non-String value, even though the map
		// is returned as Map<String, String>.
		params.put("tid", this.tid);
		// The reason field is sent under the key "close_reason".
		params.put("close_reason", this.reason);
		return params;
	}
}
