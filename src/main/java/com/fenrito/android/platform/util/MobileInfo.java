/*
 * Returns a device identifier by trying three sources in order and keeping the first non-empty
 * one: the telephony device id, then ANDROID_ID, then a random UUID saved in private shared
 * preferences and reused on later calls.
 */
package com.fenrito.android.platform.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 手机设备信息
 */
public class MobileInfo {
	private static final String PREFS_NAME = "platform_mobile_info";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * 获取设备标识：IMEI，系统拒绝时依次使用ANDROID_ID、本机生成并保存的UUID
	 * @param context 上下文
	 * @return 设备标识（同一设备保持不变）
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	@SuppressWarnings("deprecation")
	public static String getImeiCode(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			// Android 10起普通应用无权读取IMEI
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_DEVICE_ID, null);
			if (id == null) {
				// The dashes are removed, leaving 32 hex characters. commit writes synchronously,
				// so the next call reads back this same value.
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_DEVICE_ID, id).commit();
			}
		}
		return id;
	}
}
