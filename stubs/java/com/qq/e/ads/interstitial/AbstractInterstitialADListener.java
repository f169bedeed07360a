/*
 * Stand-in for the GDT (Tencent ads) interstitial listener,
 * com.qq.e.ads.interstitial.AbstractInterstitialADListener, which no registry serves.
 */
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
	public abstract void onADReceive();

	public abstract void onNoAD(int errorCode);
}
