/*
 * Describes one taobao.trade.memo.update call with the same two parameters, tid and memo, which
 * getTextParams copies into a fresh map under those keys.
 */
package com.taobao.top.request;

import com.taobao.top.util.TopHashMap;

import java.util.Map;

/**
 * &lt;p&gt;
 * taobao.trade.memo.update(更新交易备注)
 * &lt;/p&gt;
 */
public class TradeMemoUpdateRequest implements TopRequest {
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
		return "taobao.trade.memo.update";
	}

	@Override
	public Map<String, String> getTextParams() {
		TopHashMap params = new TopHashMap();
		// As with the memo-add call, the Long tid relies on a TopHashMap put that accepts a
		// non-String value.
		params.put("tid", this.tid);
		params.put("memo", this.memo);
		return params;
	}
}
