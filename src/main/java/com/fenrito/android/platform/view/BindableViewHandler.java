/*
 * Holds the field name and the non-empty message for one bindable view, and moves values between
 * that view and a JSONObject. bindValue copies data into the view and sets whether the view is
 * enabled. appendValue writes the view's value back under the same field and returns the message
 * when that value is empty.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenrito.android.platform.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可绑定视图的数据绑定处理类
 */
public class BindableViewHandler {
	/** 元素属性中字段名的位置 */
	private static final int INDEX_FIELD = 6;
	/** 元素属性中非空提示的位置 */
	private static final int INDEX_NOT_EMPTY_MSG = 7;

	private IBindableView mHost;
	private String mField;
	private String mNotEmptyMsg;

	/**
	 * 构造函数
	 * @param host 宿主视图
	 */
	public BindableViewHandler(IBindableView host) {
		mHost = host;
	}

	/**
	 * 构造函数，从布局属性 field、notEmptyMsg 读取字段名和非空提示
	 * @param host 宿主视图
	 * @param context 上下文
	 * @param attrs 布局属性
	 */
	public BindableViewHandler(IBindableView host, Context context, AttributeSet attrs) {
		mHost = host;
		// Values come from the BindableView styleable, and missing attributes read as null.
		// Recycling returns the array to the pool, so it must not be used afterwards.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BindableView);
		mField = ta.getString(R.styleable.BindableView_field);
		mNotEmptyMsg = ta.getString(R.styleable.BindableView_notEmptyMsg);
		ta.recycle();
	}

	/**
	 * 从元素属性中读取字段名和非空提示
	 * @param ta 属性集合（字段名在第6位，非空提示在第7位）
	 */
	public void initWithTypedArray(TypedArray ta) {
		// Reads by fixed positions from a TypedArray the caller obtained. The caller keeps
		// ownership of the array and recycles it.
		mField = ta.getString(INDEX_FIELD);
		mNotEmptyMsg = ta.getString(INDEX_NOT_EMPTY_MSG);
	}

	public void setField(String field) {
		mField = field;
	}

	public String getField() {
		return mField;
	}

	public void setNotEmptyMsg(String notEmptyMsg) {
		mNotEmptyMsg = notEmptyMsg;
	}

	public String getEmptyMsg() {
		return mNotEmptyMsg;
	}

	/**
	 * 将数据中对应字段的值绑定到视图
	 * @param data 数据
	 * @param enable 视图是否可用
	 */
	public void bindValue(JSONObject data, boolean enable) {
		// The view keeps its current value when data is null, the field is unset or the key is
		// absent. The enabled state is set in every case.
		if (data != null && !TextUtils.isEmpty(mField) && data.has(mField)) {
			// 值为null时显示为空
			mHost.setBindValue(data.isNull(mField) ? "" : data.optString(mField));
		}
		if (mHost instanceof View) {
			((View) mHost).setEnabled(enable);
		}
	}

	/**
	 * 将视图的值写入数据
	 * @param data 数据
	 * @return 值为空且设置了非空提示时返回提示信息，否则返回""
	 */
	public String appendValue(JSONObject data) {
		String value = mHost.getBindValue();
		if (value == null) {
			value = "";
		}
		if (!TextUtils.isEmpty(mField)) {
			try {
				// The value is written even when it is empty, so the data always gets the field,
				// and any earlier value under that key is replaced.
				data.put(mField, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Example: an empty value with the message "Name required" returns that message, after ""
		// has still been written to the data.
		if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(mNotEmptyMsg)) {
			return mNotEmptyMsg;
		}
		return "";
	}
}
