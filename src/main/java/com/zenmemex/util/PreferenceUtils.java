/*
 * Static read and write helpers over the private user_info preferences file. Each setter commits
 * synchronously, so the value is written to disk before the setter returns.
 */
package com.zenmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 偏好设置工具, 与 AppConfig.getSharedPreferences() 同一个 user_info 文件
 */
public class PreferenceUtils {

	/**
	 * Each call looks the file up by name again instead of keeping it in a field.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/** value 为 null 时删除该项 */
	public static void setPrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** 保存列表的 json, list 为 null 时删除该项 */
	public static void saveList(List<?> list, String key, Context context) {
		// Lists are stored as fastjson text under the key, so reading one back means parsing that
		// string with the matching element type.
		setPrefString(context, key, list == null ? null : JSON.toJSONString(list));
	}
}
