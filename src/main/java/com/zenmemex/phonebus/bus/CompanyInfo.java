/*
 * Holds one company record parsed from server JSON: an id and a display name.
 */
package com.zenmemex.phonebus.bus;

public class CompanyInfo {
	/**
	 * 公司编号
	 */
	public String id;
	
	/**
	 * 公司名称
	 */
	public String companyname;

}
