/*
 * Stand-in for the Alibaba OSS Android SDK v1 listing options (prefix, marker and max keys).
 */
package com.alibaba.sdk.android.oss.model;

public class ListObjectOption {
	private String prefix;
	private int maxKeys;
	private String marker;

	public ListObjectOption() {
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public int getMaxKeys() {
		return maxKeys;
	}

	public void setMaxKeys(int maxKeys) {
		this.maxKeys = maxKeys;
	}

	public String getMarker() {
		return marker;
	}

	public void setMarker(String marker) {
		this.marker = marker;
	}
}
