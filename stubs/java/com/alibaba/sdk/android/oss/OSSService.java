/*
 * Stand-in for the Alibaba OSS Android SDK v1 (com.alibaba.sdk.android.oss.OSSService), which no
 * registry serves. The object store lives in a local folder: one sub-folder a bucket, the object key
 * is the path under it. The folder is the system property "oss.stub.dir"; without it,
 * <app files dir>/oss (the context comes from setApplicationContext).
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public interface OSSService {

	/** 设置应用上下文（决定默认存储目录） */
	void setApplicationContext(Context context);

	OSSBucket getOssBucket(String bucketName);

	OSSData getOssData(OSSBucket bucket, String objectKey);
}
