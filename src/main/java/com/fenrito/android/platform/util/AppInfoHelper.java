/*
 * Reads the app's own version code from the package manager, looking up the package by its own
 * name with no extra flags, and returns 0 when that lookup throws NameNotFoundException.
 */
package com.fenrito.android.platform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息帮助类
 */
public class AppInfoHelper {

	/**
	 * 获取应用版本号
	 * @param context 上下文
	 * @return versionCode，获取失败返回0
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
