/*
 * Carries a message string and two BusLineInfo records, line0 and line1.
 */
package com.talviria.bean;

/**
  * 线路详细信息
  *
 */
public class BusLine {
	public String message;
	public BusLineInfo line0;
	
	public BusLineInfo line1;
	
	
}
