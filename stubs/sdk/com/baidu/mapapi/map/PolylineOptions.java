/*
 * Stand-in for the Baidu Map SDK's PolylineOptions: a line through points, kept with its width and colour.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private int width;
	private int color;
	private List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public int getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay(this);
	}
}
