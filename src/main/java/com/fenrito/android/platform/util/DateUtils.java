package com.fenrito.android.platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 日期工具类
 */
public class DateUtils {
	private static final Random RANDOM = new Random();

	/**
	 * 按格式格式化日期
	 * @param date 日期
	 * @param pattern 格式，如 yyyy-MM-dd HH:mm
	 * @return 日期文字
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 生成流水号：yyyyMMddHHmmssSSS + 4位随机数
	 * @return 流水号
	 */
	public static String generateSerialNum() {
		String time = formatDate(new Date(), "yyyyMMddHHmmssSSS");
		return time + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
	}
}
