package com.fenrito.android.platform.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 应用数据库帮助类
 */
public class DbHelper {
	private static Context sContext;
	private static String sDbName;
	private static DbUtils sDbUtils;

	/**
	 * 初始化（在Application中调用）
	 * @param context 上下文
	 * @param dbName 数据库名称
	 */
	public static synchronized void initContext(Context context, String dbName) {
		Context appContext = context.getApplicationContext();
		sContext = appContext != null ? appContext : context;
		sDbName = dbName;
		sDbUtils = null;
	}

	/**
	 * 获取应用数据库操作对象（单例）
	 * @return 数据库操作对象
	 */
	public static synchronized DbUtils getDbUtils() {
		if (sDbUtils == null) {
			if (sContext == null) {
				throw new IllegalStateException("DbHelper未初始化，请先调用initContext");
			}
			sDbUtils = DbUtils.create(sContext, sDbName);
		}
		return sDbUtils;
	}

	/** 应用上下文 */
	static Context getContext() {
		return sContext;
	}

	/** 应用数据库名称 */
	static String getDbName() {
		return sDbName;
	}
}
