/*
 * Blank checks that treat null, empty and whitespace-only strings alike.
 */
package com.zenrovel.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串或只有空白 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}
}
