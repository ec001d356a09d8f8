/*
 * Fetches place search results as text with one request to the saved city server, and returns the
 * whole body decoded as UTF-8.
 */
package com.zenmemex.util;

import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 地点搜索（站点自动补全），服务在当前城市服务器的8101端口
 */
public class HttpConnection {

	/**
	 * 返回结果文本，失败返回null
	 */
	public static String post(String text, SharedPreferences userInfo, int page) {
		try {
			// The server ip and city code come from the preferences, with built-in defaults when
			// unset; the query text is URL-encoded so spaces and non-ASCII names survive.
			URL url = new URL("http://" + userInfo.getString("ip", "bus-server.example") + ":8101/place?query="
					+ URLEncoder.encode(text, "UTF-8") + "&city=" + userInfo.getString("cityno", "0371") + "&page=" + page);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
