package com.fenrito.android.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子视图从左到右排列，一行放不下时换到下一行
 */
public class AutoLineFeedLayout extends ViewGroup {
	/** 子视图水平间距 */
	private int mHorizontalMargin = 0;
	/** 行间距 */
	private int mVerticalMargin = 0;

	public AutoLineFeedLayout(Context context) {
		super(context);
	}

	public AutoLineFeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置子视图水平间距
	 * @param margin 间距(px)
	 */
	public void setHorizontalMargin(int margin) {
		mHorizontalMargin = margin;
		requestLayout();
	}

	/**
	 * 设置行间距
	 * @param margin 间距(px)
	 */
	public void setVerticalMargin(int margin) {
		mVerticalMargin = margin;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int right = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize)
				- getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// 放不下且不是行首，则换行
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += rowHeight + mVerticalMargin;
				rowHeight = 0;
			}
			usedWidth = Math.max(usedWidth, x + cw);
			x += cw + mHorizontalMargin;
			rowHeight = Math.max(rowHeight, ch);
		}
		int width = Math.max(usedWidth, getPaddingLeft()) + getPaddingRight();
		int height = y + rowHeight + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += rowHeight + mVerticalMargin;
				rowHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mHorizontalMargin;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
