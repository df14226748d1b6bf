/*
 * A BaseDialog showing a horizontal bar from 0 to 100 with the percent as text beneath it. It acts
 * as an IProgressChangeView: initProgressMax resets to 0, onProgressChanged moves the bar, and
 * onFinish closes the dialog. The title is set in the constructor, and outside touches do not
 * close it.
 */
package com.fenrito.android.platform.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrito.android.platform.http.impl.IProgressChangeView;
import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 百分比进度对话框（上传、下载）
 */
public class PercentProgressDiaog extends BaseDialog implements IProgressChangeView {
	private ProgressBar mProgressBar;
	private TextView mPercentView;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param title 标题
	 */
	public PercentProgressDiaog(Context context, String title) {
		super(context);
		setTitle(title);
		setCanceledOnTouchOutside(false);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// The horizontal style attribute is needed for a bar that shows a determinate value. The
		// default ProgressBar is a spinner.
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setIndeterminate(false);
		// Max 100 lets the percent be set directly as the progress value.
		mProgressBar.setMax(100);
		content.addView(mProgressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mPercentView = new TextView(context);
		mPercentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mPercentView.setTextColor(COLOR_TEXT);
		mPercentView.setGravity(Gravity.END);
		mPercentView.setText("0%");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DimensionUtils.dip2Px(context, 8);
		content.addView(mPercentView, lp);
		setDialogContent(content);
	}

	/**
	 * The max passed in is not used. The call only resets the bar and the text to zero.
	 */
	@Override
	public void initProgressMax(long max) {
		mProgressBar.setProgress(0);
		mPercentView.setText("0%");
	}

	@Override
	public void onProgressChanged(long total, long current, int percent) {
		// 总量未知时百分比可能越界
		int value = Math.max(0, Math.min(100, percent));
		// The clamped value feeds both the bar and the text. For example, 130 shows 100% and -5
		// shows 0%.
		mProgressBar.setProgress(value);
		mPercentView.setText(value + "%");
	}

	@Override
	public void onFinish() {
		// Only a dialog that is showing is dismissed, so onFinish on one that was never shown does
		// nothing.
		if (isShowing()) {
			dismiss();
		}
	}
}
