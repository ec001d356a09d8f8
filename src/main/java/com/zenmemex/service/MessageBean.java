/*
 * Holds a push message's fields, which fastjson fills by matching names.
 */
package com.zenmemex.service;

public class MessageBean {
	public String title;
	public String content;
	public String type;
	public String url;
	public String date;
}
