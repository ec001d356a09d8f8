/*
 * Stand-in for the Baidu Map SDK's InfoWindow: only its click listener interface is used.
 */
package com.baidu.mapapi.map;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
