/*
 * Stand-in for the Baidu Map SDK's MyLocationConfiguration: only the LocationMode constant is used.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
