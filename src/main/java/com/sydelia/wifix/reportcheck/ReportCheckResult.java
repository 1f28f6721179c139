/*
 * Holds the status code that ReportCheckResponseHandler parses from the response body before
 * dispatching it.
 */
package com.sydelia.wifix.reportcheck;

public class ReportCheckResult {

	private int code;
	private String message;
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}
}
