/*
 * A Dialog with no title on a white rounded panel that shows a fixed-size spinner beside a line of
 * message text. UniversalAsyncTask shows it while a task runs. Touching outside does not close it,
 * and setMessage updates the text at any time.
 */
package com.fenrito.android.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 进度等待提示框：转圈进度条 + 提示文字
 */
public class CustomProgressDialog extends Dialog {
	private TextView mMessageView;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only outside touches are blocked. Cancelability is left unchanged, so the back key still
		// follows the dialog's default.
		setCanceledOnTouchOutside(false);

		int pad = DimensionUtils.dip2Px(context, 20);
		LinearLayout root = new LinearLayout(context);
		// Horizontal layout puts the spinner to the left of the message, both centred vertically.
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DimensionUtils.dip2Px(context, 6));
		root.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		// The spinner is a fixed 36 dp square, so long messages change only the text's width.
		int size = DimensionUtils.dip2Px(context, 36);
		root.addView(progressBar, new LinearLayout.LayoutParams(size, size));

		mMessageView = new TextView(context);
		mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Uses BaseDialog's protected text colour, which is reachable here because both classes
		// share a package.
		mMessageView.setTextColor(BaseDialog.COLOR_TEXT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DimensionUtils.dip2Px(context, 16);
		root.addView(mMessageView, lp);
		setContentView(root);
	}

	/**
	 * 设置提示文字
	 * @param message 提示文字
	 */
	public void setMessage(String message) {
		// The text view exists from construction, so this works before or after show.
		mMessageView.setText(message);
	}
}
