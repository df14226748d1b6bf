/*
 * A Dialog built in code with a white rounded panel holding a title, a content area and a bar of
 * up to two buttons. The title and the button bar start hidden and appear only once setTitle or a
 * set...Button call gives them something to show. Subclasses put their view in the middle through
 * setDialogContent. A button click always dismisses the dialog first and then calls that button's
 * listener, if one is set.
 */
package com.fenrito.android.platform.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 对话框基类：标题、内容区域、按钮栏（纯代码构建，不依赖布局资源）
 */
public class BaseDialog extends Dialog {
	/** 主色调 */
	private static final int COLOR_PRIMARY = 0xFF1E88E5;
	/** 正文颜色 */
	protected static final int COLOR_TEXT = 0xFF333333;

	/**
	 * The views below are created once in buildRootView and then only shown, hidden or retexted.
	 */
	private TextView mTitleView;
	private FrameLayout mContentLayout;
	private LinearLayout mButtonBar;
	private Button mPositiveButton;
	private Button mNegativeButton;
	private View mButtonDivider;
	private View mButtonLine;
	/**
	 * Replaced by each setPositiveButton or setNegativeButton call. Null means a click only
	 * dismisses the dialog.
	 */
	private OnDialogButtonClickListener mPositiveListener;
	private OnDialogButtonClickListener mNegativeListener;

	/**
	 * 对话框按钮点击监听
	 */
	public interface OnDialogButtonClickListener {
		/**
		 * 按钮点击（对话框已关闭）
		 * @param dialog 对话框
		 * @param v 被点击的按钮
		 */
		void onClick(Dialog dialog, View v);
	}

	public BaseDialog(Context context) {
		super(context);
		// The owner activity is set only when the context is an Activity. Any other context leaves
		// it unset.
		if (context instanceof Activity) {
			setOwnerActivity((Activity) context);
		}
		// Requested before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window background is made transparent so only the rounded white panel shows, with
		// its corners visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(buildRootView(context));
	}

	/**
	 * The width is worked out on every show. For example, a 1080 px screen gives 918 px; at
	 * density 3, 400 dp is 1200 px, so 918 px stays. A 2560 px screen at density 2 gives 2176 px,
	 * which is capped at 800 px.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 宽度取屏幕的85%，平板上限400dp
		int width = (int) (DimensionUtils.getScreenWidth(getContext()) * 0.85f);
		width = Math.min(width, DimensionUtils.dip2Px(getContext(), 400));
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private View buildRootView(Context context) {
		int pad = DimensionUtils.dip2Px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(DimensionUtils.dip2Px(context, 6));
		root.setBackground(bg);

		mTitleView = new TextView(context);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleView.setTextColor(COLOR_TEXT);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setPadding(pad, pad, pad, 0);
		// Hidden until setTitle is given non-empty text.
		mTitleView.setVisibility(View.GONE);
		root.addView(mTitleView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mContentLayout = new FrameLayout(context);
		mContentLayout.setPadding(pad, pad, pad, pad);
		root.addView(mContentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mButtonBar = new LinearLayout(context);
		mButtonBar.setOrientation(LinearLayout.HORIZONTAL);
		mButtonBar.setVisibility(View.GONE);
		mNegativeButton = createButton(context);
		mNegativeButton.setTextColor(0xFF757575);
		mPositiveButton = createButton(context);
		mButtonDivider = new View(context);
		mButtonDivider.setBackgroundColor(0xFFE0E0E0);
		mButtonDivider.setVisibility(View.GONE);
		// Each button has width 0 and weight 1, so visible buttons split the bar equally. A GONE
		// button takes no space, so a single button fills the bar.
		mButtonBar.addView(mNegativeButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mButtonBar.addView(mButtonDivider, new LinearLayout.LayoutParams(
				DimensionUtils.dip2Px(context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
		mButtonBar.addView(mPositiveButton, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// Horizontal line above the button bar. showButton keeps its visibility the same as the
		// bar's.
		mButtonLine = new View(context);
		mButtonLine.setBackgroundColor(0xFFE0E0E0);
		mButtonLine.setVisibility(View.GONE);
		root.addView(mButtonLine, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dip2Px(context, 1)));
		root.addView(mButtonBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(v, mPositiveListener);
			}
		});
		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(v, mNegativeListener);
			}
		});
		return root;
	}

	private Button createButton(Context context) {
		Button button = new Button(context);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setTextColor(COLOR_PRIMARY);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setVisibility(View.GONE);
		return button;
	}

	/**
	 * The dialog is dismissed before the listener runs, so the listener may show another dialog
	 * without this one still being on screen.
	 */
	private void onButtonClick(View v, OnDialogButtonClickListener listener) {
		dismiss();
		if (listener != null) {
			listener.onClick(this, v);
		}
	}

	/**
	 * 显示按钮，并根据按钮可见性刷新按钮栏
	 */
	private void showButton(Button button, String text) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// The bar and its top line are visible if either button is, and the divider between the
		// buttons only if both are.
		boolean positive = mPositiveButton.getVisibility() == View.VISIBLE;
		boolean negative = mNegativeButton.getVisibility() == View.VISIBLE;
		mButtonBar.setVisibility(positive || negative ? View.VISIBLE : View.GONE);
		mButtonLine.setVisibility(mButtonBar.getVisibility());
		mButtonDivider.setVisibility(positive && negative ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Null or empty text hides the title row again.
		mTitleView.setText(title);
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置确定按钮（点击后关闭对话框再回调）
	 * @param text 按钮文字
	 * @param listener 点击监听，可为null
	 * @return 当前对话框
	 */
	public BaseDialog setPositiveButton(String text, OnDialogButtonClickListener listener) {
		mPositiveListener = listener;
		showButton(mPositiveButton, text);
		return this;
	}

	/**
	 * 设置取消按钮（点击后关闭对话框再回调）
	 * @param text 按钮文字
	 * @param listener 点击监听，可为null
	 * @return 当前对话框
	 */
	public BaseDialog setNegativeButton(String text, OnDialogButtonClickListener listener) {
		mNegativeListener = listener;
		showButton(mNegativeButton, text);
		return this;
	}

	/**
	 * 设置内容区域视图（子类使用）
	 * @param content 内容视图
	 */
	protected void setDialogContent(View content) {
		// Any earlier content view is removed, so the area holds one view at a time.
		mContentLayout.removeAllViews();
		mContentLayout.addView(content, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
