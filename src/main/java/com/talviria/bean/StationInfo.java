/*
 * Describes one station on a line: its name, label, string coordinates and distance. It also holds
 * integer counters inStation, outStation, raoxing and insta, all starting at 0, and four BusAddr
 * lists that start empty.
 */
package com.talviria.bean;

import java.util.ArrayList;
import java.util.List;

public class StationInfo {
	public float distance;
	public int positionState;//	0:车未进站 					1：车已进站
	public String label_no;
	public String station_name;
    public String lat;
    public String lng;
    
    public int inStation = 0;//这里加1/表示到站	0：表示没车   
    public int outStation = 0;//这里加1/表示离站	0：表示没车    
    public int raoxing = 0;//这里加1/表示环形	0：表示不是环形    
    public int insta = 0;
    
    public List<BusAddr> inStalist=new ArrayList<BusAddr>();
    public List<BusAddr> inStationlist=new ArrayList<BusAddr>();
    public List<BusAddr> outStationlist=new ArrayList<BusAddr>();
    public List<BusAddr> raoxinglist=new ArrayList<BusAddr>();
}
