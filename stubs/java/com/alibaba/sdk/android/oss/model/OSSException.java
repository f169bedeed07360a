/*
 * Stand-in for the Alibaba OSS Android SDK v1 exception: LOCAL_EXCEPTION for failures on this side,
 * OSS_EXCEPTION with the server's response info for error answers of the store.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	private static final long serialVersionUID = 1L;

	public static enum ExceptionType {
		LOCAL_EXCEPTION, OSS_EXCEPTION
	}

	private ExceptionType exceptionType;
	private OSSResponseInfo ossRespInfo;
	private String bucketName;
	private String objectKey;

	/** 本地异常 */
	public OSSException(String bucketName, String objectKey, String message) {
		super(message);
		this.exceptionType = ExceptionType.LOCAL_EXCEPTION;
		this.bucketName = bucketName;
		this.objectKey = objectKey;
	}

	/** 服务端异常 */
	public OSSException(String bucketName, String objectKey, OSSResponseInfo info) {
		super(info.getMessage());
		this.exceptionType = ExceptionType.OSS_EXCEPTION;
		this.ossRespInfo = info;
		this.bucketName = bucketName;
		this.objectKey = objectKey;
	}

	public ExceptionType getExceptionType() {
		return exceptionType;
	}

	public OSSResponseInfo getOssRespInfo() {
		return ossRespInfo;
	}

	@Override
	public String toString() {
		return "[" + exceptionType + "] " + bucketName + "/" + objectKey + ": "
				+ (ossRespInfo != null ? ossRespInfo.toString() : getMessage());
	}
}
