package com.zenmemex.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Single static network check over ConnectivityManager.
 */
public class ExampleUtil {

	/** 当前是否有已连接的网络 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// With no active network this returns false instead of throwing, and a network that is
		// still connecting also counts as not connected.
		return info != null && info.isConnected();
	}
}
