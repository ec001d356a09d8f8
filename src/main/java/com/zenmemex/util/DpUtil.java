/*
 * Converts dp to pixels; for example, 10 dp at density 1.5 gives (int)15.5 = 15.
 */
package com.zenmemex.util;

import android.content.Context;

public class DpUtil {

	/** dp转px，四舍五入 */
	public static int Dp2Px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
