package com.fenrito.android.platform.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/**
 * 应用数据库帮助类
 */
public class DbHelper {
	private static Context sContext;
	private static String sDbName;

	/**
	 * 初始化（在Application中调用）
	 * @param context 上下文
	 * @param dbName 数据库名称
	 */
	public static void initContext(Context context, String dbName) {
		sContext = context.getApplicationContext();
		sDbName = dbName;
	}

	/**
	 * 获取应用数据库操作对象
	 * @return 数据库操作对象
	 */
	public static DbUtils getDbUtils() {
		return DbUtils.create(sContext, sDbName);
	}

	/** 应用上下文 */
	static Context getContext() {
		return sContext;
	}
}
