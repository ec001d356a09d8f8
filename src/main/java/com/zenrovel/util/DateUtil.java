/*
 * Formats, parses and compares dates, and converts between time units and strings. Most methods
 * build a new SimpleDateFormat from a pattern string on each call. They turn text into a Date
 * through convertStringToDate, which logs parse failures and returns null, and turn a Date into
 * text through getDateTime. Relative results such as yesterday or N days ahead start from
 * Calendar.getInstance(), the device's current time in its default zone. gettimeDetail and cal
 * turn elapsed seconds into text for display.
 */
package com.zenrovel.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Chinese-style output pattern used only by getChTime.
	 */
	final public static String CH = "yyyy年MM月dd日HH时mm分ss";
	final public static String YYYY_MM_DD = "yyyy-MM-dd";
	/**
	 * This field is not final, so changing it at runtime changes the parsing and output of
	 * getDateTimes, getChTime, getDate and gettimeDetail all at once.
	 */
	public static String long_timePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 时间相关单位
	 */
	static public enum TimeUnits {
		/**
		 * Units accepted by getMillis.
		 */
		s, m, h, d
	};
	
	/**
	 * 
	 * @param end
	 *            输出日期格式
	 * @return 昨天的日期
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getYes(String end) {
		// Moving the calendar back one day keeps the current time of day; only the output pattern
		// decides whether the time is printed.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return new SimpleDateFormat(end).format(cal.getTime());
	}

	public static String getNow(String end) {
		SimpleDateFormat fmt = new SimpleDateFormat(end);
		return fmt.format(new Date());
	}

	/**
	 * 
	 * @param end
	 *            输出日期格式
	 * @param num
	 *            需要加的天数
	 * @return
	 */
	public static String getNextDate(String end, int num) {
		SimpleDateFormat fmt = new SimpleDateFormat(end);
		Calendar c = Calendar.getInstance();
		// A negative num moves backwards, so -7 gives the date a week ago at the current time of
		// day.
		c.add(Calendar.DATE, num);
		return fmt.format(c.getTime());
	}

	/**
	 * 
	 * @param end
	 *            输出日期格式
	 * @param num
	 *            天前天后
	 * @param curdate
	 *            基准时间 格式yyyy-MM-dd
	 * @return
	 */
	public static String getOneDayDate(String end, int num, String curdate) {
		SimpleDateFormat fmt = new SimpleDateFormat(end);
		// curdate must match yyyy-MM-dd whatever the output pattern is. If it does not parse, the
		// date is null and setTime below throws.
		Date date = convertStringToDate(DateUtil.YYYY_MM_DD, curdate);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, num);
		return fmt.format(c.getTime());
	}

	/**
	 * 
	 * @param strDate
	 *            时间 默认格式yyyy-MM-dd HH:mm:ss
	 * @return 返回中文时间yyyy年MM月dd日HH时mm分ss
	 */
	public static String getChTime(String strDate) {
		// Any failure, including a strDate that does not parse, is caught here, so the caller gets
		// null instead of an exception.
		try {
			SimpleDateFormat fmt = new SimpleDateFormat(CH);
			Date date = convertStringToDate(long_timePattern, strDate);
			return fmt.format(date);
		} catch (Exception pe) {
			Log.e("getChTime", pe.getMessage(), pe);
		}
		return null;
	}

	/**
	 * 按照long_timePattern格式输出日期，日期为null时返回空字符串
	 * 
	 * @return a string representing the date
	 */
	public static final String getDateTimes(Date aDate) {
		return getDateTime(long_timePattern, aDate);
	}

	/**
	 * Convert a String to a Date using a specific format
	 * 
	 * 按照aMask格式解析String类型的日期信息，解析失败返回null
	 * 
	 * @param strDate
	 *            the date to convert (in format aMask)
	 * @return a date object
	 */
	public static final Date convertStringToDate(String aMask, String strDate) {
		// Parse failures are logged and turned into a null return, so callers that use the result
		// directly must expect null.
		SimpleDateFormat df = new SimpleDateFormat(aMask);
		Date date = null;
		try {
			date = df.parse(strDate);
		} catch (ParseException pe) {
			Log.e("convertStringToDate", pe.getMessage(), pe);
		}
		return date;
	}

	/**
	 * 按照指定格式输出Date类型为日期信息
	 * 
	 * @param aMask
	 *            the date pattern the string is in
	 * @param aDate
	 *            a date object
	 * @return a formatted string representation of the date
	 */
	public static final String getDateTime(String aMask, Date aDate) {
		// A null date gives an empty string, not an exception.
		if (aDate == null) {
			return "";
		}
		SimpleDateFormat df = new SimpleDateFormat(aMask);
		return df.format(aDate);
	}

	/**
	 * 
	 * @param dateA
	 *            这个日期是否在dateB前面
	 * @param dateB
	 *            另一个时间
	 * @return true 如果dateA不晚于dateB
	 */
	public static boolean dateCompared(Date dateA, Date dateB) {
		// Returns true when dateA is earlier than or the same instant as dateB.
		return dateA.before(dateB) || dateA.equals(dateB);
	}

	/**
	 * 
	 * @param date1
	 *            这个日期是否在dateB前面 的String 形式
	 * @param date2
	 *            另一个时间的String 形式
	 * @return true 如果date1不晚于date2
	 */
	public static boolean dateCompared(String date1, String date2) {
		// Only the yyyy-MM-dd part is read, so two strings for the same day compare as equal and
		// the result is true.
		Date dateA = convertStringToDate(DateUtil.YYYY_MM_DD, date1);
		Date dateB = convertStringToDate(DateUtil.YYYY_MM_DD, date2);
		return dateCompared(dateA, dateB);
	}

	/**
	 * 
	 * @param date1
	 *            这个日期与date2相差的天数
	 * @param date2
	 *            另一个时间的String 形式
	 * @return 相差的天数
	 */
	public static long lagForTwoDays(String date1, String date2) {
		Date dateA = convertStringToDate(DateUtil.YYYY_MM_DD, date1);
		Date dateB = convertStringToDate(DateUtil.YYYY_MM_DD, date2);
		return lagForTwoDays(dateA, dateB);
	}

	/**
	 * 
	 * @param dateA
	 *            这个日期与dateB相差的天数
	 * @param dateB
	 *            另一个时间
	 * @return 相差的天数
	 */
	public static long lagForTwoDays(Date dateA, Date dateB) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(dateA);
		Calendar cb = Calendar.getInstance();
		cb.setTime(dateB);
		// The absolute difference means argument order does not matter, and integer division drops
		// partial days: two moments 36 hours apart give 1.
		long lagDay = Math.abs(ca.getTimeInMillis() - cb.getTimeInMillis())
				/ (1000 * 60 * 60 * 24);
		return lagDay;
	}
	
	/**
	 * 将时间单位转成毫秒
	 * 
	 * @param num
	 *            时间个数
	 * @param t
	 *            时间单位
	 * @return 毫秒个数
	 */

	public static long getMillis(long num, TimeUnits t) {
		// The switch scales one second to the chosen unit: 1000 for s, 60000 for m, 3600000 for h
		// and 86400000 for d.
		long millis = 1000L;
		switch (t) {
		case s:
			millis = millis * 1;
			break;
		case m:
			millis = millis * 60;
			break;
		case h:
			millis = millis * 60 * 60;
			break;
		case d:
			millis = millis * 60 * 60 * 24;
			break;
		default:
			break;
		}
		// With h and num = 2 this gives 7200000. A num large enough to pass the long range wraps
		// around without any error.
		num *= millis;
		return num;
	}

	/**
	 * Formats a count of seconds as hours:minutes:seconds. The hour field is not capped, so 360000
	 * seconds gives "100:00:00".
	 */
	public static String cal(int second) {
		int h = 0;
		int d = 0;
		int s = 0;
		// temp is the remainder after whole hours. For 3725, h = 1 and temp = 125, so d = 2
		// minutes and s = 5, giving "01:02:05"; 125 on its own also gives "00:02:05".
		int temp = second % 3600;
		if (second >= 3600) {
			h = second / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					d = temp / 60;
					if (temp % 60 != 0)
						s = temp % 60;
				} else {
					s = temp;
				}
			}
		} else {
			d = second / 60;
			if (second % 60 != 0)
				s = second % 60;
		}
		// Each field is padded to two digits: 1 to 9 get a leading zero, 0 becomes "00", and 10 or
		// more are printed as they are.
		String hStr = h < 10 && h > 0 ? "0" + h + "" : h == 0 ? "00" : h + "";
		String dStr = d < 10 && d > 0 ? "0" + d + "" : d == 0 ? "00" : d + "";
		String sStr = s < 10 && s > 0 ? "0" + s + "" : s == 0 ? "00" : s + "";
		return new StringBuffer().append("").append(hStr).append(":")
				.append(dStr).append(":").append(sStr).toString();
	}

	/** 返回一个月前的当前时刻，一月份时取上一年的十二月 **/
	@SuppressWarnings("deprecation")
	public static String getMouthDays() {
		// The deprecated Date fields count years from 1900 and months from 0, so month 0 maps to
		// month 11 of the year before. A day that the earlier month lacks rolls forward: day 31
		// going into a 30-day month lands on day 1 of the current month.
		Date date = new Date();
		return DateUtil.getDateTimes(new Date(
				date.getMonth() == 0 ? date.getYear() - 1 : date.getYear(),
				date.getMonth() == 0 ? 11 : date.getMonth() - 1, date.getDate(),
				date.getHours(), date.getMinutes(), date.getSeconds()));
	}

	public static String getTime(String mills) {
		String days = "";
		if (StringUtil.isBlank(mills))
			return days;
		// mills is read as epoch milliseconds, and text that is not a number throws
		// NumberFormatException. Blank input returns the empty string set above.
		Date date = new Date(Long.parseLong(mills));
		days = DateUtil.getDateTimes(date);
		return days;
	}

	/**
	 * Unlike convertStringToDate, this lets ParseException reach the caller and returns null only
	 * for blank input.
	 */
	public static Date getDate(String s) throws ParseException {
		if (StringUtil.isBlank(s))
			return null;
		SimpleDateFormat formatter = new SimpleDateFormat(long_timePattern);
		return formatter.parse(s);
	}

	public static String gettimeDetail(String create_date) {
		Date date = DateUtil.convertStringToDate(DateUtil.long_timePattern,
				create_date);
		// create_date must match long_timePattern; otherwise date is null and this line throws.
		Long time_create = date.getTime();
		Date date_now = new Date();
		Long time_now = date_now.getTime();
		// Elapsed whole seconds between create_date and now. The loop below runs once, and each
		// break picks the first unit whose count is still below its limit.
		Long time_btw = (time_now - time_create) / 1000;
		String time_display = "";
		do {
			if (time_btw < 60) {
				time_display = time_btw + "秒前";
				break;
			}
			if ((time_btw / 60) < 60) {
				time_display = (time_btw / 60) + "分前";
				break;
			}
			if ((time_btw / 60 / 60) < 24) {
				time_display = ((time_btw / 60) / 60) + "小时前";
				break;
			}
			// For 90000 seconds the hours come to 25, which is not below 24, so days = 1 and the
			// text reads "1天前".
			if ((time_btw / 60 / 60 / 24) < 30) {
				time_display = ((time_btw / 60 / 60) / 24) + "天前";
				break;
			}
			// A month is counted as 30 days and a year as 12 such months, so 400 days shows as 1
			// year.
			if ((time_btw / 60 / 60 / 24 / 30) < 12) {
				time_display = ((time_btw / 60 / 60 / 24) / 30) + "月前";
				break;
			} else {
				time_display = ((time_btw / 60 / 60 / 24 / 30) / 12) + "年前";
				break;
			}
		} while (true);
		return time_display;
	}
}
