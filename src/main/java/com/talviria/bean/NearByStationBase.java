/*
 * Holds one nearby-station row: station name, lat and lng strings, line number and line name.
 */
package com.talviria.bean;

/**
 * 附近站base
 *
 */
public class NearByStationBase {
	public String line_no;
	public String lat;
	public String station_name;
	public String line_name;
	public String lng;
}
