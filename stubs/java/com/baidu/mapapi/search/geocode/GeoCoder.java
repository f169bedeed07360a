/*
 * Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), which no
 * registry serves. Reverse geocoding looks the coordinate up in CityTable (shipped here): the nearest
 * place within CityTable.MAX_KM gives province, city and district; farther than that the answer is
 * RESULT_NOT_FOUND. As with the SDK, the answer comes later, on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		String[] row = CityTable.nearest(option.location.latitude, option.location.longitude);
		final ReverseGeoCodeResult result;
		if (row == null) {
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
			detail.province = row[0];
			detail.city = row[1];
			detail.district = row[2];
			// 表里只到区：区中心代表街道（新照片按街道分组）
			detail.street = row[2];
			detail.streetNumber = "";
			result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, detail);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
