/*
 * Stand-in for the Baidu Location SDK's BDLocation: a network fix (type 161) at a set position and city.
 * Finer address parts (district, street, number) are unknown here and empty.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String time;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public int getLocType() {
		return 161;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 30f;
	}

	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return city;
	}

	public String getDistrict() {
		return "";
	}

	public String getStreet() {
		return "";
	}

	public String getStreetNumber() {
		return "";
	}
}
