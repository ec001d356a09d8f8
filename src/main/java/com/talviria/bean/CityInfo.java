package com.talviria.bean;

/**
 * 城市信息
 */
public class CityInfo {
	public String cityid;//城市编号
	public String name;//城市名
	public String ip;//城市服务器地址
	public int port;//城市服务器端口

	public String getName() {
		return name;
	}
}
