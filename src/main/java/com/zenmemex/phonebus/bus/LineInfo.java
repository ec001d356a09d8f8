/*
 * Holds one bus line record parsed from server JSON: its number and display name.
 */
package com.zenmemex.phonebus.bus;

public class LineInfo {
	/**
	 * 线路编号
	 */
	public String line_no;
	
	/**
	 * 线路名称
	 */
	public String line_name;

}
