/*
 * Reads screen size from an activity's default display, and the natural width of a layout.
 */
package com.zenrovel.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 屏幕和控件尺寸
 */
public class ViewMeasureUtil {

	public static int getScreenHeight(Activity context) {
		return getMetrics(context).heightPixels;
	}

	public static int getScreenWidth(Activity context) {
		return getMetrics(context).widthPixels;
	}

	private static DisplayMetrics getMetrics(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/** 控件内容的宽度（不受父控件限制地测量） */
	public static int getViewwidth(LinearLayout view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED in both directions lets the layout take its natural size. The measured width
		// is valid only after this call.
		view.measure(spec, spec);
		return view.getMeasuredWidth();
	}
}
