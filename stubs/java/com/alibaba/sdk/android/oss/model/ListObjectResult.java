/*
 * Stand-in for the Alibaba OSS Android SDK v1 listing result: the full key and size of each object,
 * and whether more keys follow the page's last one (the next marker).
 */
package com.alibaba.sdk.android.oss.model;

import java.util.List;

public class ListObjectResult {
	private List<ObjectInfo> objectInfoList;
	private boolean truncated;
	private String nextMarker;

	public ListObjectResult(List<ObjectInfo> objectInfoList, boolean truncated, String nextMarker) {
		this.objectInfoList = objectInfoList;
		this.truncated = truncated;
		this.nextMarker = nextMarker;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public String getNextMarker() {
		return nextMarker;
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
