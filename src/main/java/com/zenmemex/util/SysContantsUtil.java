/*
 * Returns the device ID reported by the system TelephonyManager.
 */
package com.zenmemex.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SysContantsUtil {
	// get mobile's imei
	public static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
}
