package com.fenrito.android.platform.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JsonUtils {

	/**
	 * 解析JSON对象
	 * @param text JSON文字
	 * @return JSONObject，为空或格式错误返回null
	 */
	public static JSONObject parseJsonObject(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 解析JSON数组
	 * @param text JSON文字
	 * @return JSONArray，为空或格式错误返回null
	 */
	public static JSONArray parseJsonArray(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 设置键值，忽略异常
	 * @param json JSON对象
	 * @param key 键
	 * @param value 值
	 */
	public static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
