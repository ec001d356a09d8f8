/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
