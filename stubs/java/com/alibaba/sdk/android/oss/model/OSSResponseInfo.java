/*
 * Stand-in for the Alibaba OSS Android SDK v1 server error details (status code, error code, message).
 */
package com.alibaba.sdk.android.oss.model;

public class OSSResponseInfo {
	private int statusCode;
	private String code;
	private String message;

	public OSSResponseInfo(int statusCode, String code, String message) {
		this.statusCode = statusCode;
		this.code = code;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getCode() {
		return code;
	}

	public String getRequestId() {
		return "local";
	}

	public String getHostId() {
		return "localhost";
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return statusCode + " " + code + ": " + message;
	}
}
