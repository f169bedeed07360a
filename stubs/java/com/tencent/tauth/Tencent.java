/*
 * Stand-in for the QQ open SDK entry, com.tencent.tauth.Tencent, which no registry serves. The app only
 * creates the instance; there is no QQ app here, so it does nothing.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}
}
