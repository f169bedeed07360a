/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the failure handed to
 * RequestCallBack.onFailure, with the HTTP status message or the connection error.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
