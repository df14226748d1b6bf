/*
 * A BaseDialog whose content is one text view with the message. The constructor adds a "确定" button
 * with no listener, so clicking it only closes the dialog until the caller sets its own positive
 * button.
 */
package com.fenrito.android.platform.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 消息提示对话框，默认带一个“确定”按钮
 */
public class MessageDialog extends BaseDialog {
	private TextView mMessageView;

	public MessageDialog(Context context) {
		// A null message leaves the text view with no text until setMessage is called.
		this(context, null);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param message 提示内容
	 */
	public MessageDialog(Context context, String message) {
		super(context);
		mMessageView = new TextView(context);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mMessageView.setTextColor(COLOR_TEXT);
		mMessageView.setLineSpacing(DimensionUtils.dip2Px(context, 4), 1.0f);
		// The 48 dp minimum height keeps a short or empty message from collapsing the dialog.
		mMessageView.setMinHeight(DimensionUtils.dip2Px(context, 48));
		mMessageView.setText(message);
		setDialogContent(mMessageView);
		// 默认确定按钮只关闭对话框，调用方设置后被替换
		setPositiveButton("确定", null);
	}

	/**
	 * 设置提示内容
	 * @param message 提示内容
	 */
	public void setMessage(String message) {
		mMessageView.setText(message);
	}
}
