/*
 * An EditText that takes part in form binding. Its handler reads the field name and the non-empty
 * message from layout attributes, and the bound value is the editable text, set and read as a
 * plain string. The only constructor shown needs an AttributeSet.
 */
package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 可绑定数据的EditText，布局中以 field、notEmptyMsg 属性指定字段名和非空提示
 */
public class BindableEditText extends EditText implements IBindableView {
	private BindableViewHandler mBindHandler;

	public BindableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBindHandler = new BindableViewHandler(this, context, attrs);
	}

	@Override
	public void setField(String field) {
		mBindHandler.setField(field);
	}

	@Override
	public void setEmptyMsg(String notEmptyTipMsg) {
		mBindHandler.setNotEmptyMsg(notEmptyTipMsg);
	}

	@Override
	public void setBindValue(String value) {
		setText(value);
	}

	@Override
	public String getBindValue() {
		return getText().toString();
	}

	@Override
	public BindableViewHandler getBindHandler() {
		return mBindHandler;
	}
}
