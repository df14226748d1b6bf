package com.fenrito.android.platform.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 尺寸工具类
 */
public class DimensionUtils {

	/**
	 * dp转px
	 * @param context 上下文
	 * @param dpValue dp值
	 * @return px值
	 */
	public static int dip2Px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * 屏幕宽度
	 * @param context 上下文
	 * @return 宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 是否大屏平板（屏幕尺寸XLARGE）
	 * @param context 上下文
	 * @return 是否大屏平板
	 */
	public static boolean isLargeTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
