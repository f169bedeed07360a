/*
 * Stand-in for the QQ open SDK entry, com.tencent.tauth.Tencent, which no registry serves. The app only
 * creates the instance; there is no QQ app here, so it holds the app id and does nothing else.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	private String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public String getAppId() {
		return appId;
	}
}
