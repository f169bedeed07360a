/*
 * Stand-in for the GDT (Tencent ads) native ad item, com.qq.e.ads.nativ.NativeADDataRef, which no
 * registry serves. The stand-in NativeAD never delivers one ("no ad").
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
	String getTitle();

	String getDesc();

	String getImgUrl();

	String getIconUrl();

	void onExposured(View view);

	void onClicked(View view);
}
