package com.alibaba.sdk.android;

/** 替身：代替阿里百川 SDK 的结果码 */
public class ResultCode {
	public static final ResultCode USER_CANCEL = new ResultCode(10003, "用户取消");
	public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(10005, "查询订单结果异常");

	public final int code;
	public final String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
