/*
 * Stand-in for the Tencent QQ connect SDK's Tencent (QQ sign-in and share, a service not reachable here):
 * a share, and the result of a QQ login or share request (request codes 11101, 10103, 10104), is always a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode == 11101 || requestCode == 10103 || requestCode == 10104) {
			listener.onCancel();
			return true;
		}
		return false;
	}
}
