/*
 * Stand-in for the GDT (Tencent ads) interstitial ad, com.qq.e.ads.interstitial.InterstitialAD, which
 * no registry serves. There is no ad network here: loadAD always answers onNoAD, later, on the main
 * thread, so show() has nothing to show.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
	/** 无广告填充 */
	public static final int NO_AD = 501;

	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNoAD(NO_AD);
				}
			}
		});
	}

	public void show() {
	}
}
