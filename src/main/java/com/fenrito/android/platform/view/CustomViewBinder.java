/*
 * Walks the view tree depth-first from the root, parent before children, and uses the handler of
 * each bindable view that has a field name. One pass fills the views from JSON, and the other
 * collects their values into JSON. During collection only the first non-empty message is kept, so
 * getNotEmptyMsg names the earliest empty required field in tree order.
 */
package com.fenrito.android.platform.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * 表单数据绑定器：遍历根视图下所有可绑定视图，进行数据的绑定和收集
 */
public class CustomViewBinder {
	private View mRootView;
	/** 最近一次收集数据时第一个必填项为空的提示 */
	private String mNotEmptyMsg = "";

	/**
	 * 构造函数
	 * @param root 根视图
	 */
	public CustomViewBinder(View root) {
		mRootView = root;
	}

	/**
	 * 将数据绑定到根视图下所有设置了字段名的可绑定视图
	 * @param json 数据
	 * @param enable 视图是否可用
	 */
	public void recursiveBindData(JSONObject json, boolean enable) {
		bindView(mRootView, json, enable);
	}

	/**
	 * 收集根视图下所有设置了字段名的可绑定视图的值
	 * @param json 存放收集结果
	 */
	public void recursiveFetchJson(JSONObject json) {
		// The message is reset before each walk so that one from an earlier collection does not
		// linger.
		mNotEmptyMsg = "";
		fetchView(mRootView, json);
	}

	/**
	 * 获取最近一次收集数据时第一个必填项为空的提示
	 * @return 提示信息，没有时为""
	 */
	public String getNotEmptyMsg() {
		return mNotEmptyMsg;
	}

	private void bindView(View view, JSONObject json, boolean enable) {
		BindableViewHandler handler = getFieldHandler(view);
		if (handler != null) {
			handler.bindValue(json, enable);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				bindView(group.getChildAt(i), json, enable);
			}
		}
	}

	private void fetchView(View view, JSONObject json) {
		BindableViewHandler handler = getFieldHandler(view);
		if (handler != null) {
			String msg = handler.appendValue(json);
			// Later messages never replace the first one, and every value is still collected. If
			// two views share a field, the one later in tree order wins in the JSON.
			if (TextUtils.isEmpty(mNotEmptyMsg) && !TextUtils.isEmpty(msg)) {
				mNotEmptyMsg = msg;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				fetchView(group.getChildAt(i), json);
			}
		}
	}

	/**
	 * 获取设置了字段名的可绑定视图的处理类，其他视图返回null
	 */
	private BindableViewHandler getFieldHandler(View view) {
		if (view instanceof IBindableView) {
			BindableViewHandler handler = ((IBindableView) view).getBindHandler();
			// A bindable view with an empty field name is skipped, but its children are still
			// visited.
			if (!TextUtils.isEmpty(handler.getField())) {
				return handler;
			}
		}
		return null;
	}
}
