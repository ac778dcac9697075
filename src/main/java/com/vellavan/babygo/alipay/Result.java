/*
 * Takes the text between the braces after "resultStatus=" in a raw payment result; a null input or
 * one with no match leaves resultStatus null.
 */
package com.vellavan.babygo.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果："resultStatus={..};memo={..};result={..}"。
 * resultStatus 为 "9000" 代表支付成功，"8000" 为结果确认中，其他为失败。
 */
public class Result {
	public String resultStatus;

	public Result(String rawResult) {
		Matcher m = Pattern.compile("resultStatus=\\{([^}]*)\\}").matcher(rawResult == null ? "" : rawResult);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}
}
