package com.fenrito.android.platform.http.impl;

/**
 * 进度变化的可视化接口（上传、下载、同步等）
 */
public interface IProgressChangeView {

	/**
	 * 初始化进度最大值
	 * @param max 最大值（如文件字节数）
	 */
	void initProgressMax(long max);

	/**
	 * 进度变化
	 * @param total 总量
	 * @param current 当前完成量
	 * @param percent 完成百分比(0-100)
	 */
	void onProgressChanged(long total, long current, int percent);

	/**
	 * 处理结束
	 */
	void onFinish();
}
