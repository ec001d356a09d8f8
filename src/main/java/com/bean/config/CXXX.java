/*
 * Holds one place search result, a name plus a latitude and longitude pair, as one element of
 * MainCXXX's results list.
 */
package com.bean.config;

/**
 * 地点搜索结果：名称和坐标
 */
public class CXXX {
	private String name;
	private Location location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public static class Location {
		public double lat;
		public double lng;
	}
}
