/*
 * Formats a double with one decimal digit, so 2 gives "2.0".
 */
package com.zenmemex.util;

import java.text.DecimalFormat;

public class FormatUtil {

	public static String floatAnd2(double arg){
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(arg);
	}
}
