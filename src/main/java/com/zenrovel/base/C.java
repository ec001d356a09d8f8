/*
 * Holds mutable static settings shared across the app; BaseFragmentActivity reads isDebug to
 * decide whether to log the activity queue.
 */
package com.zenrovel.base;

public class C {
	/*
	 * 调试状态
	 */
	public static boolean isDebug = true;
	/*
	 * 默认编码
	 */
	public static String CHARSET = "utf-8";
	/*
	 * 默认分页的size
	 */
	public static int PAGE_SIZE = 20;
	/*
	 * listView 的数据量最多为 它
	 */
	public static int LISTVIEWH = 2400000;

	public static String IP = "http://203.0.113.10:7001/jwxx_service/rest/";
	public static String Upload = "http://203.0.113.10:7001/jwxx_service/";


	public static String MapdDataUrl = "upload/SampleData.zip";
}
