/*
 * Holds two named points, slat/slng/sname and elat/elng/ename, as double coordinates and strings.
 * They are set directly or through the six-argument constructor in that order.
 */
package com.talviria.bean;

public class SearchInfo {
	public double slat;
	public double slng;
	public String sname;
	public double elat;
	public double elng;
	public String ename;
	public SearchInfo() {
		super();
	}
	public SearchInfo(double slat, double slng, String sname, double elat,
			double elng, String ename) {
		super();
		this.slat = slat;
		this.slng = slng;
		this.sname = sname;
		this.elat = elat;
		this.elng = elng;
		this.ename = ename;
	}
	
	
}
