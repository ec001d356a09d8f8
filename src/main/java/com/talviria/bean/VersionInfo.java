package com.talviria.bean;

public class VersionInfo {
	
	/**
	 * All fields but size are strings, plat included ("0" or "1"); compare them as text.
	 */
	public String version;
	/**
	 * 新版本描述
	 */
	public String content;
	/**
	 * 安装包下载路径
	 */
	public String path;
	/**
	 * 0-ios 1-android
	 */
	public String plat;
	/**
	 * 新版本创建时间
	 */
	public String create_date;
	/**
	 * 新版本安装包大小
	 */
	public int size;

}
