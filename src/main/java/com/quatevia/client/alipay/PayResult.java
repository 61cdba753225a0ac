package com.quatevia.client.alipay;

/**
 * Reads the string PayTask.pay returns: resultStatus={…};result={…};memo={…}. A missing part reads
 * as "". resultStatus 9000 means paid, 8000 means the result is still being confirmed.
 */
public class PayResult {

	private String resultStatus;

	private String result;

	private String memo;

	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * The value runs from "key={" to the next "};", or to the last "}" for the final part.
	 */
	private static String getValue(String rawResult, String key) {
		if (rawResult == null) {
			return "";
		}
		String prefix = key + "={";
		int start = rawResult.startsWith(prefix) ? 0 : rawResult.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = rawResult.indexOf(prefix, start) + prefix.length();
		int end = rawResult.indexOf("};", start);
		if (end < 0) {
			end = rawResult.lastIndexOf("}");
		}
		if (end < start) {
			return "";
		}
		return rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
