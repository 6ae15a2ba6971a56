/*
 * Splits a raw Alipay result string into resultStatus and result. An empty or null input leaves
 * both fields null.
 */
package com.alravia.pay;

import android.text.TextUtils;

/**
 * 支付宝同步返回结果: resultStatus={..};result={..};memo={..}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * key={值}; 值里可能有大括号, 以 "};" 或最后一个 "}" 结束
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The key must sit at the start or right after a ';'. If it is not found, indexOf gives
		// -1, start becomes 0, and the check below rejects it. For example, with
		// 'memo={x};result={ok}' and key result, start is 9 and the value is 'ok'.
		int start = content.startsWith(prefix) ? 0 : content.indexOf(";" + prefix) + 1;
		if (!content.startsWith(prefix, start)) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf("}");
		}
		// This guards against a value with no closing brace after it.
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
