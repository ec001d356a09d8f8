/*
 * Installs itself as the process-wide default uncaught exception handler. It writes each uncaught
 * throwable's stack trace to a log file named by the current time, then passes the throwable to
 * the handler that was installed before it. The single eager instance needs init called with a
 * Context before any crash, because the fallback directory comes from that Context.
 */
package com.bean.config;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 崩溃日志：未捕获的异常写入 crash-时间.log，再交给原来的处理器
 */
public class SWCrashHandler implements UncaughtExceptionHandler {
	private static SWCrashHandler instance = new SWCrashHandler();
	private UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static SWCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// 再次初始化时不把自己当作原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// 缓存目录在onCreate里才设置，之前的崩溃写到应用文件目录
			File dir = AppConfig.cache != null ? new File(AppConfig.cache) : context.getFilesDir();
			dir.mkdirs();
			PrintWriter pw = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// A failure while writing the log is only printed, so control still reaches the
			// previous handler below.
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
