/*
 * Checks connectivity by asking ConnectivityManager for the active network. The result is false
 * when there is no active network or when that network is not yet connected.
 */
package com.fenrito.android.platform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class NetworkUtils {

	/**
	 * 网络是否已连接
	 * @param context 上下文
	 * @return 是否已连接
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkOpened(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
