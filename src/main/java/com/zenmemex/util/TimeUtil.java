/*
 * Turns a time string parsed by DateUtil.getDate into text for seconds, minutes, hours or days
 * ago, or "--" if parsing fails.
 */
package com.zenmemex.util;

import com.zenrovel.util.DateUtil;

import java.text.ParseException;
import java.util.Date;

public class TimeUtil {
	/**
	 * 计算相差时间
	 */
	public static String getSpecialTime(String time){
		String result="--";
		long now = (new Date()).getTime();
		try {
			long old = DateUtil.getDate(time).getTime();
			// Integer division truncates, so 119 s gives 1 minute and 7200 s gives 2 hours.
			long ss=(now-old)/1000;
			if (ss<60) {result=ss+"秒前";} else
			if (ss<3600) {result=ss/60+"分钟前";} else
			if (ss/3600<24) {result=ss/3600+"小时前";} else
			{result=ss/3600/24+"天前";}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
