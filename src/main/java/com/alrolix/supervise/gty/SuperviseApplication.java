/*
 * Sets up crash reporting, the shared configuration, the database helper and the location helper
 * when the process starts. It also holds one static Activity reference that other code can set,
 * clear and read.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.app.Application;

import com.pgyersdk.crash.PgyCrashManager;
import com.fenrito.android.platform.db.DbHelper;
import com.fenrito.android.platform.util.LocationHelper;

public class SuperviseApplication extends Application {
	private static final String TAG = "SuperviseApplication.java";
	/**
	 * Static, so it outlives activity instances; it changes only through setKeepliveActivity or
	 * removeKeepliveActivity.
	 */
	private static Activity mKeepliveInstance = null;
	private CrashHandler mCrashHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println(TAG + ":onCreate()");
		  //注册蒲公英异常管理
        PgyCrashManager.register(this);
        mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init(this);
		//需要初始化SystemConfig，其他模块会依赖此类
        SystemConfig.getInstance().initWithContext(this);
        // Opens the database under APP_DB_NAME, which the screens reach through
        // DbHelper.getDbUtils.
        DbHelper.initContext(this,APP_DB_NAME);
        LocationHelper.getInstance().initContext(this);
	}
	
	public static void setKeepliveActivity(Activity keepliveActivity) {
		mKeepliveInstance = keepliveActivity;
	}
	
	public static void removeKeepliveActivity() {
		mKeepliveInstance = null;
	}

	public static Activity getKeepliveActivity() {
		return mKeepliveInstance;
	}
	
	public final static String APP_DB_NAME="supervise.db";
}
