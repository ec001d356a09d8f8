/*
 * Stand-in for the Tencent QQ connect SDK's IUiListener.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
