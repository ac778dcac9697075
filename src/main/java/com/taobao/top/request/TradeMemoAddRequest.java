/*
 * Describes one taobao.trade.memo.add call: a trade id and memo text set beforehand are copied by
 * getTextParams into a fresh map under "tid" and "memo".
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.trade.memo.add(添加交易备注)
 * &lt;/p&gt;
 */
public class TradeMemoAddRequest implements TopRequest {
	private Long tid;
	private String memo;

	public void setTid(Long tid) {
		this.tid = tid;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	@Override
	public String getApiName() {
		return "taobao.trade.memo.add";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		// The Long tid needs a TopHashMap put overload that takes a non-String value, since the
		// map is returned as Map<String, String>.
		params.put("tid", this.tid);
		params.put("memo", this.memo);
		return params;
	}
}
