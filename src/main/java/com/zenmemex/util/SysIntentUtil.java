/*
 * Builds a dial intent; the caller still has to start it.
 */
package com.zenmemex.util;

import android.content.Intent;
import android.net.Uri;

public class SysIntentUtil {

	/** 打开拨号界面并填好号码 */
	public static Intent makeCall(String phone) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	}
}
