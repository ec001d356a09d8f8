/*
 * Declares a single-method callback that receives an Activity instance.
 */
package com.zenrovel.base;

import android.app.Activity;

/**
 * 用于回调的接口
 */

public interface ICallback {
	public void callback(Activity act);

}
