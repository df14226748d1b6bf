package com.fenrito.android.platform.util;

import android.view.View;

/**
 * 视图工具类
 */
public class ViewUtils {

	/**
	 * 在根视图下查找子视图
	 * @param root 根视图
	 * @param id 视图id
	 * @return 子视图，找不到返回null
	 */
	public static View findViewAutoConvert(View root, int id) {
		return root.findViewById(id);
	}
}
