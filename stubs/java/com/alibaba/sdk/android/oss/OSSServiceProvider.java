/*
 * Stand-in for the Alibaba OSS Android SDK v1 entry point (OSSServiceProvider.getService()).
 * Hands out the one local-folder OSSService (see OSSService).
 */
package com.alibaba.sdk.android.oss;

import java.io.File;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSServiceProvider {

	/** 存储目录的系统属性名 */
	public static final String DIR_PROPERTY = "oss.stub.dir";

	private static LocalService service;

	public static synchronized OSSService getService() {
		if (service == null) {
			service = new LocalService();
		}
		return service;
	}

	static class LocalService implements OSSService {
		private Context context;

		@Override
		public void setApplicationContext(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		/** 存储根目录：系统属性优先，否则为应用 files 目录下的 oss */
		File rootDir() {
			String dir = System.getProperty(DIR_PROPERTY);
			if (dir != null && dir.length() > 0) {
				return new File(dir);
			}
			if (context == null) {
				return null;
			}
			return new File(context.getFilesDir(), "oss");
		}

		@Override
		public OSSBucket getOssBucket(String bucketName) {
			return new OSSBucket(this, bucketName);
		}

		@Override
		public OSSData getOssData(OSSBucket bucket, String objectKey) {
			return new OSSData(bucket, objectKey);
		}
	}

	/** 桶目录（根目录未知时为 null） */
	public static File bucketDir(OSSService s, String bucketName) {
		File root = ((LocalService) s).rootDir();
		return root == null ? null : new File(root, bucketName);
	}
}
