/*
 * Describes one bus line in one direction as string fields (end stations, name, number, direction
 * flag, first and last bus times, fare and favourite flag), plus the SlideView shown for it, with
 * getters and setters. setLineid is the only setter with a side effect: it also copies the id into
 * line_no. The class is marked Serializable.
 */
package com.talviria.bean;

import com.zenmemex.view.SlideView;

import java.io.Serializable;

public class BusLineBase implements Serializable{
	public String station_last;//	终点站_上行
	public String line_name;//	线路名称_上行
	public String is_collect;//	是否收藏
	public String line_no;//	线路编号
	public String station_first;//	起点站_上行
	public String is_up_down;//	上下行标志符:	1-上行	0-下行
	public String first_bus_time;
	public String last_bus_time;
	
	
	
	
	public String ticketprice;
	public String lineid;
	
	public SlideView slideView;
	
	/**
	 * Fills every field except lineid and slideView, which stay null until set. is_up_down and
	 * is_collect are kept as strings, e.g. "1" for up and "0" for down.
	 */
	public BusLineBase(String station_last, String line_name, String is_collect,
			String line_no, String station_first, String is_up_down,
			String first_bus_time, String last_bus_time, String ticketprice) {
		super();
		this.station_last = station_last;
		this.line_name = line_name;
		this.is_collect = is_collect;
		this.line_no = line_no;
		this.station_first = station_first;
		this.is_up_down = is_up_down;
		this.first_bus_time = first_bus_time;
		this.last_bus_time = last_bus_time;
		this.ticketprice = ticketprice;
	}
	public BusLineBase() {
		super();
	}
	public String getStation_last() {
		return station_last;
	}
	public void setStation_last(String station_last) {
		this.station_last = station_last;
	}
	public String getLine_name() {
		return line_name;
	}
	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}
	public String getIs_collect() {
		return is_collect;
	}
	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}
	public String getLine_no() {
		return line_no;
	}
	public void setLine_no(String line_no) {
		this.line_no = line_no;
	}
	public String getStation_first() {
		return station_first;
	}
	public void setStation_first(String station_first) {
		this.station_first = station_first;
	}
	public String getIs_up_down() {
		return is_up_down;
	}
	public void setIs_up_down(String is_up_down) {
		this.is_up_down = is_up_down;
	}
	public String getLineid() {
		return lineid;
	}
	/**
	 * Writes the id into both line_no and lineid, so after setLineid("12") getLine_no() also
	 * returns "12". setLine_no alone leaves lineid unchanged.
	 */
	public void setLineid(String lineid) {
		this.line_no=lineid;
		this.lineid = lineid;
	}
	public String getFirst_bus_time() {
		return first_bus_time;
	}
	public void setFirst_bus_time(String first_bus_time) {
		this.first_bus_time = first_bus_time;
	}
	public String getLast_bus_time() {
		return last_bus_time;
	}
	public void setLast_bus_time(String last_bus_time) {
		this.last_bus_time = last_bus_time;
	}
	public String getTicketprice() {
		return ticketprice;
	}
	public void setTicketprice(String ticketprice) {
		this.ticketprice = ticketprice;
	}
	public SlideView getSlideView() {
		return slideView;
	}
	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}
	
	
}
