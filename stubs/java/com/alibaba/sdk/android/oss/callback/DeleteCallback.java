/*
 * Stand-in for the Alibaba OSS Android SDK v1 delete callback (called on a worker thread).
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class DeleteCallback {
	public abstract void onSuccess(String objectKey);

	public abstract void onFailure(String objectKey, OSSException ossException);
}
