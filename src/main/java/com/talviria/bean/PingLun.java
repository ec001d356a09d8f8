/*
 * Holds one comment row with its id, aid, author fields, content and createtime strings.
 */
package com.talviria.bean;

public class PingLun {
	public String content;
	public String id;
	public String userid;
	public String headpic;
	public String nickname;
	public String createtime;
	public String aid;
}
