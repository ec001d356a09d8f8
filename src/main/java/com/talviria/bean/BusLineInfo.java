package com.talviria.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * stations starts as an empty list, so it is only null if replaced. coordinates has no default and
 * may be null.
 */
public class BusLineInfo {
	//站点信息
	public List<StationInfo> stations=new ArrayList<StationInfo>();

	public String iscollect;//	是否收藏线路 0-否1-是
	public String lasts;//终点站
	public String firsts;//起点站
	public String first_bus_time;
	public String last_bus_time;
	
	public String[] coordinates;//这个参数是全程的坐标
	public String ticketprice;//票价
	public String lineud;//0-下行 1-上行
	
}
