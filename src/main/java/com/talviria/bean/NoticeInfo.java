/*
 * Holds one notice setting: its time window, repeat and state flags, a seven-slot repeatday array,
 * the chosen BusLineBase, and selected station indexes that start at 0.
 */
package com.talviria.bean;

public class NoticeInfo {
	public String start_time;
	public String end_time;
	public int repeat;//0不循环  1 循环
	public String repeatstr;
	public int state;//0：无效 1：生效
	public BusLineBase busLineBase;
	public String stationDirItemstr;
	public int stationDirItem=0;
	public boolean[] repeatday=new boolean[7];
	public String stationItemstr;
	public int stationItem=0;
	public String stationItemstr1;
	public String up_or_down;
	public boolean idUpNotice;
}
