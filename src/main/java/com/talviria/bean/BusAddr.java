package com.talviria.bean;

/**
 * Live position of one bus. is_up_down is a string flag, so compare it as text, e.g.
 * "1".equals(is_up_down).
 */
public class BusAddr {

	public String velocity;//bus实时速度信息
	public String orientation;//bus实时方向信息
	public String lat;//bus实时纬度信息
	public String lng;//bus实时经度信息
	public int position;//1:有位置信息0:没有位置信息
	public String is_up_down;//1:上行0:下行
	public int bus_no;//bus
	public int positionState;//	0:车未进站 					1：车已进站
	public int is_stop;
	public String next_station_id;//只有车已进站情况下才有，表示下一站扣编号，有此编号则表示该站依然可以结算
	public String next_station_name;//只有车已进站情况下才有，表示下一站都名称，有此信息则表示该站车依然可以结算
	public int is_station;//正好到站1：已到站0：没到站
	
	
}
