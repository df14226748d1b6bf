package com.fenrito.android.platform.util;

/**
 * 从实体中提取标题的策略
 * @param <T> 实体类型
 */
public interface DistillStrategy<T> {

	/**
	 * 提取标题
	 * @param entity 实体
	 * @return 标题
	 */
	String getTitle(T entity);
}
