/*
 * Decides whether this app is in the foreground. It takes the top activity of the most recent
 * running task and checks whether its class name starts with the app's package name.
 */
package com.zenmemex.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class AppUtil {
	/**获取栈顶Activity类名**/
	public static String getTopActivity(Context ctx) {
		String className = null;
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasklists = am.getRunningTasks(1);
		if(tasklists != null){
			// Only the first task is read, since the request asks for at most one.
			ComponentName topActiivty = tasklists.get(0).topActivity;
			className = topActiivty.getClassName();
		}
		return className;
	}
	/**判断程序在前台还是后台**/
	public static boolean isRunningForeground(Context ctx){
		String packageName = getPackageName(ctx);
		String topActivityClassName = getTopActivity(ctx);
		if(packageName!=null && topActivityClassName!=null && 
			topActivityClassName.startsWith(packageName)){
			Log.i("MainActivity", "TTTAG::_______isRunningFore");
			return true;
		}else{
			Log.i("MainActivity", "TTTAG::_______isRunningBack");
			return false;
		}
	}
	/**获取当前包名**/
	public static String getPackageName(Context context){
		return context.getPackageName();
	}
}
