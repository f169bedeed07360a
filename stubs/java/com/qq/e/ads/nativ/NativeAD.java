/*
 * Stand-in for the GDT (Tencent ads) native ad loader, com.qq.e.ads.nativ.NativeAD, which no registry
 * serves. There is no ad network here: loadAD always answers onNoAD, later, on the main thread.
 */
package com.qq.e.ads.nativ;

import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAD {
	/** 无广告填充 */
	public static final int NO_AD = 501;

	public interface NativeAdListener {
		void onADLoaded(List<NativeADDataRef> list);

		void onNoAD(int errorCode);

		void onADStatusChanged(NativeADDataRef item);

		void onADError(NativeADDataRef item, int errorCode);
	}

	private NativeAdListener listener;

	public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
		this.listener = listener;
	}

	public void loadAD(int count) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNoAD(NO_AD);
				}
			}
		});
	}
}
