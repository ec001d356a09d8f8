/*
 * Request envelope sent to the server: the business number picks the operation and content carries
 * its parameters as JSON text. Platform, version, city, user and device identifiers travel
 * alongside. Each field has a plain getter and setter with no checks.
 */
package com.zenmemex.net;

/**
 * 请求报文
 */
public class MessageReqBean {
	private String bussno;//业务编号
	private String content;//请求参数(json)
	private int plat;//平台 1 android
	private String version;//版本
	private String verify;
	private String type;
	private String cityid;//城市编号
	/**
	 * userid is a long here while User keeps its ids as strings, so callers must convert between
	 * them.
	 */
	private long userid;//用户id
	private String deviceId;//设备号

	public String getBussno() {
		return bussno;
	}

	public void setBussno(String bussno) {
		this.bussno = bussno;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPlat() {
		return plat;
	}

	public void setPlat(int plat) {
		this.plat = plat;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
