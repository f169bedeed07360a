/*
 * Stand-in for the Baidu map SDK's reverse geocode result
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), which no registry serves.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}

	private AddressComponent addressDetail;
	private String address;

	ReverseGeoCodeResult(ERRORNO error, AddressComponent detail) {
		this.error = error;
		this.addressDetail = detail;
		if (detail != null) {
			this.address = detail.province + detail.city + detail.district + detail.street + detail.streetNumber;
		}
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public String getAddress() {
		return address;
	}
}
