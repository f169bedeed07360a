/*
 * Stand-in for the Alibaba OSS Android SDK v1 bucket (com.alibaba.sdk.android.oss.storage.OSSBucket):
 * a sub-folder of the local object store; listObjectsInBucket lists it synchronously, a page at a time.
 */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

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

	/** 按键的顺序列出以前缀开头、排在 marker 之后的对象（平铺，不分目录），每页最多 maxKeys 个 */
	public ListObjectResult listObjectsInBucket(ListObjectOption opt) throws OSSException {
		File d = dir();
		String prefix = opt == null || opt.getPrefix() == null ? "" : opt.getPrefix();
		String marker = opt == null || opt.getMarker() == null ? "" : opt.getMarker();
		int max = opt == null || opt.getMaxKeys() <= 0 ? 1000 : opt.getMaxKeys();
		TreeMap<String, Long> all = new TreeMap<String, Long>();
		collect(d, "", prefix, all);
		List<ListObjectResult.ObjectInfo> list = new ArrayList<ListObjectResult.ObjectInfo>();
		SortedMap<String, Long> after = all.tailMap(marker + "\0");
		for (Map.Entry<String, Long> e : after.entrySet()) {
			if (list.size() >= max) {
				break;
			}
			list.add(new ListObjectResult.ObjectInfo(e.getKey(), e.getValue()));
		}
		String last = list.isEmpty() ? null : list.get(list.size() - 1).getObjectKey();
		return new ListObjectResult(list, after.size() > list.size(), last);
	}

	private void collect(File folder, String keyPrefix, String prefix, Map<String, Long> all) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String key = keyPrefix + f.getName();
			if (f.isDirectory()) {
				String folderKey = key + "/";
				if (folderKey.startsWith(prefix) || prefix.startsWith(folderKey)) {
					collect(f, folderKey, prefix, all);
				}
			} else if (key.startsWith(prefix)) {
				all.put(key, f.length());
			}
		}
	}
}
