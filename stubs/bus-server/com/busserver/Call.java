// Part of the stand-in backend for the app's tests and runs: one request as a method sees it.
package com.busserver;

import com.alibaba.fastjson.JSONObject;

/** The envelope fields, the parameters (envelope "content") and the store of one request. */
public class Call {
	public final String bussno, cityid, deviceId;
	public final int userid;
	public final JSONObject p;
	public final Store store;
	public final BusServer server;

	Call(BusServer server, String bussno, String cityid, String deviceId, int userid, JSONObject p) {
		this.server = server;
		this.store = server.store();
		this.bussno = bussno;
		this.cityid = cityid;
		this.deviceId = deviceId;
		this.userid = userid;
		this.p = p;
	}

	/** a parameter as text, "" when absent */
	public String s(String key) {
		String v = p.getString(key);
		return v == null ? "" : v;
	}

	public int i(String key, int dflt) {
		try {
			return Integer.parseInt(s(key).trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** the caller, or a refusal when nobody is logged in */
	public Store.User user() {
		Store.User u = store.user(userid);
		if (u == null)
			throw fail("请先登录");
		return u;
	}

	public Store.City city() {
		Store.City c = store.city(cityid == null ? "0371" : cityid);
		if (c == null)
			throw fail("不支持的城市" + cityid);
		return c;
	}

	public static Fail fail(String info) {
		return new Fail("0001", info);
	}

	/** thrown by a method to answer errorcode/errorinfo */
	public static class Fail extends RuntimeException {
		public final String code;

		public Fail(String code, String info) {
			super(info);
			this.code = code;
		}
	}

	/** a method of the protocol; returns the reply content (JSON object/array or a message string) */
	public interface Method {
		Object run(Call c) throws Exception;
	}
}
