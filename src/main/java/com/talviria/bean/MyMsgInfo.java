/*
 * Holds one user message record: id, userid, createtime and content strings.
 */
package com.talviria.bean;

public class MyMsgInfo {
	public String id;
	public String userid;
	public String createtime;
	public String content;
}
