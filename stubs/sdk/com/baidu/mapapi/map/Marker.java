/*
 * Stand-in for the Baidu Map SDK's Marker: a point overlay keeping its position, icon and extra info.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private LatLng position;

	Marker(MarkerOptions options) {
		super(options);
		position = options.position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public BitmapDescriptor getIcon() {
		return ((MarkerOptions) getOptions()).icon;
	}

	public Bundle getExtraInfo() {
		return ((MarkerOptions) getOptions()).extraInfo;
	}
}
