package com.fenrito.android.platform.view;

/**
 * 可绑定数据的视图接口（表单元素）
 */
public interface IBindableView {

	/**
	 * 设置绑定的字段名
	 * @param field 字段名
	 */
	void setField(String field);

	/**
	 * 设置值为空时的提示信息
	 * @param notEmptyTipMsg 提示信息
	 */
	void setEmptyMsg(String notEmptyTipMsg);

	/**
	 * 设置视图的值
	 * @param value 值
	 */
	void setBindValue(String value);

	/**
	 * 获取视图的值
	 * @return 值
	 */
	String getBindValue();

	/**
	 * 获取数据绑定处理类
	 * @return 绑定处理类
	 */
	BindableViewHandler getBindHandler();
}
