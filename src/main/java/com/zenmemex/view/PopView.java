/*
 * Static helpers that build focusable popup windows around a given view and change the calling
 * activity's window transparency.
 */
package com.zenmemex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口
 */
public class PopView {

	/**
	 * 满宽、高度随内容的弹窗
	 */
	public static PopupWindow getList(Context context, View view) {
		return getList(context, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 点外面或返回键关闭的弹窗
	 */
	public static PopupWindow getList(Context context, View view, int width, int height) {
		PopupWindow pop = new PopupWindow(view, width, height, true);
		// A transparent background set together with outside touchability lets touches outside the
		// popup and the back key close it.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		return pop;
	}

	/**
	 * 设置 activity 窗口透明度，弹窗时变暗
	 */
	public static void backgroundAlpha(Context context, float alpha) {
		// The context must be an Activity, or the cast throws. Values below 1 make the window more
		// transparent, and 1 restores it.
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = alpha;
		window.setAttributes(lp);
	}
}
