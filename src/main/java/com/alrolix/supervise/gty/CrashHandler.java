/*
 * Process-wide handler for uncaught exceptions: init installs the single instance as the default
 * handler and remembers the one it replaces. Each crash is first written as a timestamped log
 * under the app's files/crash directory, then passed on to that earlier handler.
 */
package com.alrolix.supervise.gty;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：把未捕获异常的堆栈记录到 files/crash/ 下，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context is kept so the singleton holds no activity.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler found the first time instead of chaining to itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failure while writing the log is only printed, so the earlier handler still gets the
		// crash.
		try {
			saveCrashLog(thread, ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存异常日志
	 */
	private void saveCrashLog(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		File dir = new File(mContext.getFilesDir(), "crash");
		dir.mkdirs();
		// The file name has millisecond precision, so crashes in different milliseconds get
		// separate files.
		String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(now);
		File log = new File(dir, stamp + ".log");
		PrintWriter pw = new PrintWriter(new FileWriter(log));
		try {
			pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
		} finally {
			pw.close();
		}
	}
}
