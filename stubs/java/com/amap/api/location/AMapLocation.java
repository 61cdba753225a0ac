/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (location SDK, not served by any
 * registry): a location fix with its address parts. Tests build one with the setters and hand it
 * to LocationManagerProxy.setLocation.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String province;

	private String city;

	private String district;

	private String address;

	/** A fix without error whose extras hold an empty "desc". */
	public AMapLocation(String provider) {
		super(provider);
		Bundle extras = new Bundle();
		extras.putString("desc", "");
		setExtras(extras);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
