package com.fenrito.android.platform.util;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * 实体与JSON相互转换（基于Gson）
 */
public class BeanUtil {
	private static final Gson GSON = new Gson();

	/**
	 * JSON字符串转实体
	 * @param json JSON字符串
	 * @param cls 实体类
	 * @return 实体，转换失败返回null
	 */
	public static <T> T convertJsonStr2Entity(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * JSON数组字符串转实体集合
	 * @param json JSON数组字符串
	 * @param type 集合类型，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()
	 * @return 实体集合，转换失败返回null
	 */
	public static <T> T convertArrayStr2Entitys(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 实体转JSONObject（键为@SerializedName指定的名称）
	 * @param entity 实体
	 * @return JSONObject，转换失败返回null
	 */
	public static JSONObject entitys2JsonObj(Object entity) {
		try {
			return new JSONObject(GSON.toJson(entity));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按类名加载类
	 * @param className 完整类名
	 * @return 类，找不到返回null
	 */
	public static Class<?> loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (Exception e) {
			return null;
		}
	}
}
