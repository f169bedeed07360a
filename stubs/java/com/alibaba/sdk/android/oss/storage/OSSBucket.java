/*
 * Stand-in for the Alibaba OSS Android SDK v1 bucket (com.alibaba.sdk.android.oss.storage.OSSBucket):
 * a sub-folder of the local object store; listObjectsInBucket lists it synchronously.
 */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.ListObjectOption;
import com.alibaba.sdk.android.oss.model.ListObjectResult;
import com.alibaba.sdk.android.oss.model.OSSException;

public class OSSBucket {
	private OSSService service;
	private String bucketName;

	public OSSBucket(OSSService service, String bucketName) {
		this.service = service;
		this.bucketName = bucketName;
	}

	public String getBucketName() {
		return bucketName;
	}

	/** 桶目录，根目录未设时抛本地异常 */
	File dir() throws OSSException {
		File d = OSSServiceProvider.bucketDir(service, bucketName);
		if (d == null) {
			throw new OSSException(bucketName, null, "no application context for the object store");
		}
		return d;
	}

	/** 列出键以前缀开头的对象（平铺，不分目录），最多 maxKeys 个 */
	public ListObjectResult listObjectsInBucket(ListObjectOption opt) throws OSSException {
		File d = dir();
		String prefix = opt == null || opt.getPrefix() == null ? "" : opt.getPrefix();
		int max = opt == null || opt.getMaxKeys() <= 0 ? 1000 : opt.getMaxKeys();
		List<ListObjectResult.ObjectInfo> list = new ArrayList<ListObjectResult.ObjectInfo>();
		collect(d, "", prefix, max, list);
		return new ListObjectResult(list);
	}

	private void collect(File folder, String keyPrefix, String prefix, int max, List<ListObjectResult.ObjectInfo> list) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (list.size() >= max) {
				return;
			}
			String key = keyPrefix + f.getName();
			if (f.isDirectory()) {
				String folderKey = key + "/";
				if (folderKey.startsWith(prefix) || prefix.startsWith(folderKey)) {
					collect(f, folderKey, prefix, max, list);
				}
			} else if (key.startsWith(prefix)) {
				list.add(new ListObjectResult.ObjectInfo(key, f.length()));
			}
		}
	}
}
