/*
 * Stand-in for the Baidu Map SDK's GeoCodeResult (address to point). The app never asks a forward
 * geocode, so the stand-in GeoCoder makes none.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
