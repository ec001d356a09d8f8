/*
 * Holds one message's id, date, title, content and istop flag as public fields.
 */
package com.talviria.bean;

public class MsgInfo {
	public String id;
	public String date;
	public String title;
	public String content;
	public boolean istop;
}
