/*
 * Stand-in for TransitRouteOverlay from the Baidu map demo code (overlayutil): draws a transit route on a
 * BaiduMap as a start marker, a terminal marker (icons from the subclass) and a line through the steps.
 */
package com.baidu.mapapi.overlayutil;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteOverlay {
	private final BaiduMap map;
	private TransitRouteLine route;

	public TransitRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(TransitRouteLine route) {
		this.route = route;
	}

	public void addToMap() {
		if (route == null) {
			return;
		}
		List<LatLng> points = new ArrayList<LatLng>();
		for (TransitRouteLine.TransitStep step : route.getAllStep()) {
			points.add(step.getEntrance().getLocation());
			points.add(step.getExit().getLocation());
		}
		int color = getLineColor() != 0 ? getLineColor() : Color.argb(178, 0, 78, 255);
		map.addOverlay(new PolylineOptions().width(10).color(color).points(points));
		map.addOverlay(new MarkerOptions().position(route.getStarting().getLocation()).icon(getStartMarker()));
		map.addOverlay(new MarkerOptions().position(route.getTerminal().getLocation()).icon(getTerminalMarker()));
	}

	/** icon of the start marker; null for the default */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** icon of the terminal marker; null for the default */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	/** colour of the route line; 0 for the default */
	public int getLineColor() {
		return 0;
	}

	/** a tap on the i-th step's node; true when handled */
	public boolean onRouteNodeClick(int i) {
		return false;
	}
}
