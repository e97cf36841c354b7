/*
 * Parses the brace-wrapped resultStatus out of a raw payment result. "resultStatus={9000};memo={}"
 * yields "9000", and null input leaves the field null.
 */
package com.braremex.bean;

/**
 * 支付宝支付结果, 由支付返回的字符串解析, 如 resultStatus={9000};memo={};result={...}
 */
public class ALiResult {
	public String resultStatus;

	public ALiResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = part.substring(part.indexOf("{") + 1, part.lastIndexOf("}"));
			}
		}
	}
}
