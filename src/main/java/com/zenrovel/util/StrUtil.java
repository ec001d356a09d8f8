/*
 * Converts possibly null values to a string, int or Double with empty or zero defaults.
 */
package com.zenrovel.util;

/**
 * 空值转换工具
 */
public class StrUtil {

	/** null 转为 "" */
	public static String nullToStr(Object o) {
		return o == null ? "" : o.toString();
	}

	/** null 或空串转为 0 */
	public static int nullToInt(Object o) {
		// Example: " 42 " gives 42. Text that is not an integer makes parseInt throw
		// NumberFormatException.
		return o == null || StringUtil.isBlank(o.toString()) ? 0 : Integer.parseInt(o.toString().trim());
	}

	/** null 或空串转为 0 */
	public static Double nullToDouble(String s) {
		return StringUtil.isBlank(s) ? 0d : Double.valueOf(s.trim());
	}
}
