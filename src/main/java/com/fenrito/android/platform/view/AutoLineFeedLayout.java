/*
 * Flows visible children from left to right and starts a new row when the next child would cross
 * the right padding, with settable gaps between items and between rows. One routine,
 * arrangeChildren, both sizes the layout during measure and places the children during layout, so
 * the two passes break rows in the same way for the same width.
 */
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
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// With an unspecified width there is no limit, so every child fits on one row.
		int widthSize = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int[] size = arrangeChildren(widthSize, false);
		// resolveSize clips the needed size to any EXACTLY or AT_MOST limit from the parent.
		setMeasuredDimension(resolveSize(Math.max(size[0], getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(size[1], getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Rows are recomputed with the final width, which can differ from the width limit used
		// while measuring.
		arrangeChildren(r - l, true);
	}

	/**
	 * 按行排列子视图
	 * @param width 本布局宽度
	 * @param layout 是否放置子视图
	 * @return 排列所需的宽度和高度（含内边距）
	 */
	private int[] arrangeChildren(int width, boolean layout) {
		int right = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// 放不下且不是行首，则换行
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += rowHeight + mVerticalMargin;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + cw, y + ch);
			}
			// The trailing horizontal margin is not counted in the width.
			usedWidth = Math.max(usedWidth, x + cw);
			x += cw + mHorizontalMargin;
			rowHeight = Math.max(rowHeight, ch);
		}
		// The height includes the last row. With no visible children, the result is just the
		// padding.
		return new int[] {usedWidth + getPaddingRight(), y + rowHeight + getPaddingBottom()};
	}
}
