/*
 * Stand-in for the Baidu Map SDK's Projection: maps a point in the map view to a position, with the
 * view centre at the map status target and Web-Mercator-like scale (256 px world at zoom 0).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapView view;
	private final MapStatus status;

	Projection(MapView view, MapStatus status) {
		this.view = view;
		this.status = status;
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng c = status.target != null ? status.target : new LatLng(0, 0);
		double degPerPx = 360 / (256 * Math.pow(2, status.zoom));
		double dx = view.getWidth() > 0 ? point.x - view.getWidth() / 2.0 : 0;
		double dy = view.getHeight() > 0 ? point.y - view.getHeight() / 2.0 : 0;
		return new LatLng(c.latitude - dy * degPerPx * Math.cos(Math.toRadians(c.latitude)),
				c.longitude + dx * degPerPx);
	}
}
