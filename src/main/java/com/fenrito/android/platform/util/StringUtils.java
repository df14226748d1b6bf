package com.fenrito.android.platform.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 从路径中解析文件名
	 * @param path 文件路径
	 * @return 最后一个“/”之后的文件名
	 */
	public static String parseFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 以分隔符连接集合中各项（String.valueOf）
	 * @param items 集合
	 * @param separator 分隔符
	 * @return 连接后的字符串，集合为空返回""
	 */
	public static String joinStringItem(List<?> items, String separator) {
		StringBuilder builder = new StringBuilder();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					builder.append(separator);
				}
				builder.append(String.valueOf(items.get(i)));
			}
		}
		return builder.toString();
	}

	/**
	 * 提取集合中各实体的标题
	 * @param items 实体集合
	 * @param strategy 提取策略
	 * @return 标题集合
	 */
	public static <T> List<String> distillItemsTitle(List<T> items, DistillStrategy<T> strategy) {
		List<String> titles = new ArrayList<String>();
		if (items != null) {
			for (T item : items) {
				titles.add(strategy.getTitle(item));
			}
		}
		return titles;
	}
}
