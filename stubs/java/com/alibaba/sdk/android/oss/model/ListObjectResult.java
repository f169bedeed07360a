/*
 * Stand-in for the Alibaba OSS Android SDK v1 listing result: the full key and size of each object.
 */
package com.alibaba.sdk.android.oss.model;

import java.util.List;

public class ListObjectResult {
	private List<ObjectInfo> objectInfoList;

	public ListObjectResult(List<ObjectInfo> objectInfoList) {
		this.objectInfoList = objectInfoList;
	}

	public List<ObjectInfo> getObjectInfoList() {
		return objectInfoList;
	}

	public static class ObjectInfo {
		private String objectKey;
		private long size;

		public ObjectInfo(String objectKey, long size) {
			this.objectKey = objectKey;
			this.size = size;
		}

		public String getObjectKey() {
			return objectKey;
		}

		public long getSize() {
			return size;
		}
	}
}
