/*
 * Calls WebNetTool directly, with no screen, to get a verify code, register, log in and fail a
 * login against the bus server. call builds the parameter map from alternating key and value
 * strings, sends it through getDataBase or getData, and polls until the callback has set reply or
 * error.
 */
package com.ixvera.phonebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.talviria.bean.User;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.util.MD5Util;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The network layer: envelopes over the socket to the bus server and back to the callback. */
public class NetworkTest extends AppTest {
	/**
	 * back() resets reply and error before each call, so await sees only the current answer.
	 */
	private MessageRespBean reply;
	private String error;

	private WebNetTool.INetBack back() {
		reply = null;
		error = null;
		return new WebNetTool.INetBack() {
			public void back(MessageRespBean response) {
				reply = response;
			}

			public void error(String message) {
				error = message;
			}
		};
	}

	private void call(boolean fixed, String method, String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		if (fixed)
			WebNetTool.getDataBase(method, map, back());
		else
			WebNetTool.getData(method, map, back());
		await(() -> reply != null || error != null);
		// Only a delivery failure fails here; a refusal from the server still arrives as a reply
		// with an error code.
		assertNull(error);
	}

	@Test
	public void registersLogsInAndRefusesAWrongPassword() {
		call(false, NetAddress.Mverifycode, "mobile", "13900000011", "ishave", "0");
		assertEquals("0000", reply.getErrorcode());
		// The verify code comes back in the reply's content and is passed straight to the register
		// call.
		String code = JSON.parseObject(reply.getContent()).getString("code");
		call(true, NetAddress.KCregister, "mobile", "13900000011", "code", code, "password", MD5Util.getMD5("secret"));
		assertEquals("0000", reply.getErrorcode());

		call(true, NetAddress.KClogin, "mobile", "13900000011", "password", MD5Util.getMD5("secret"));
		assertEquals("0000", reply.getErrorcode());
		User user = JSON.parseObject(JSON.parseObject(reply.getContent()).getString("user"), User.class);
		assertEquals("13900000011", user.getMobile());
		assertEquals(server.store().userByMobile("13900000011").id + "", user.getId());

		call(true, NetAddress.KClogin, "mobile", "13900000011", "password", MD5Util.getMD5("wrong"));
		// A wrong password is a normal reply with errorinfo set, not an error callback.
		assertEquals("用户名或密码错误", reply.getErrorinfo());
	}
}
