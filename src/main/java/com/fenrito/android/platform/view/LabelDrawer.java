/*
 * Draws a form element's label to the left of its content and makes room for it by rewriting the
 * host view's left padding. measureLabel must run first, during the host's measuring: it builds
 * and caches the text layout, records the host and returns the height the host should take.
 * drawLabel then paints that cached layout while the host draws.
 */
package com.fenrito.android.platform.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

/**
 * 表单元素标签绘制类：在元素内容左侧绘制标签，并通过左内边距为标签预留位置
 */
public class LabelDrawer {
	private String mLabel;
	private TextPaint mPaint;
	/** 标签宽度占元素宽度的十分之几，-1表示按文字宽度 */
	private int mLabelWeight = -1;
	/** 标签左边距 */
	private int mLabelPaddingLeft = 0;
	/** 标签与内容的间距 */
	private int mLabelMarginRight = 0;
	/** 标签在其区域内是否右对齐 */
	private boolean mAlignRight = false;
	private View mHost;
	/**
	 * Cached label layout; null until the first measure, and again after a size, weight or
	 * alignment change so that the next measureLabel rebuilds it.
	 */
	private StaticLayout mTextLayout;

	public LabelDrawer() {
		this(null);
	}

	/**
	 * 构造函数
	 * @param label 标签文字，为空时不绘制也不预留位置
	 */
	public LabelDrawer(String label) {
		mLabel = label;
		mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.DKGRAY);
	}

	/**
	 * 设置标签文字大小
	 * @param px 文字大小(px)
	 */
	public void setLabelSize(int px) {
		mPaint.setTextSize(px);
		mTextLayout = null;
	}

	public float getLabelTextSize() {
		return mPaint.getTextSize();
	}

	/**
	 * 设置标签文字颜色
	 * @param color 颜色
	 */
	public void setLabelTextColor(int color) {
		mPaint.setColor(color);
	}

	/**
	 * 设置标签宽度权重
	 * @param weight 占元素宽度的十分之几，-1表示按文字宽度
	 */
	public void setLabelWeight(int weight) {
		mLabelWeight = weight;
		mTextLayout = null;
	}

	public void setLabelPaddingLeft(int paddingLeft) {
		mLabelPaddingLeft = paddingLeft;
	}

	public void setLabelMarginRight(int marginRight) {
		mLabelMarginRight = marginRight;
	}

	/**
	 * 设置标签在其区域内是否右对齐
	 * @param alignRight 是否右对齐
	 */
	public void setHorizontalAlignRight(boolean alignRight) {
		mAlignRight = alignRight;
		mTextLayout = null;
	}

	/**
	 * 测量标签：把宿主的左内边距设为 标签左边距+标签宽度+标签右间距，使内容位于标签右侧；
	 * 左内边距改变时宿主会重新布局一次
	 * @param host 宿主视图
	 * @param measuredWidth 宿主测量宽度
	 * @param measuredHeight 宿主测量高度
	 * @return 宿主应有的高度（不小于标签高度加上下内边距）
	 */
	public int measureLabel(final View host, int measuredWidth, int measuredHeight) {
		mHost = host;
		if (TextUtils.isEmpty(mLabel)) {
			return measuredHeight;
		}
		int columnWidth = getColumnWidth(measuredWidth);
		// The layout is also rebuilt when the column width changes, because a weighted column
		// follows the host's width.
		if (mTextLayout == null || mTextLayout.getWidth() != columnWidth) {
			mTextLayout = new StaticLayout(mLabel, mPaint, columnWidth,
					mAlignRight ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL,
					1.0f, 0f, false);
		}
		// Example: a label padding of 8, a column of 180 and a margin of 12 put the content at 200
		// px.
		int paddingLeft = mLabelPaddingLeft + columnWidth + mLabelMarginRight;
		// Padding is written only when it differs, so after the posted relayout the next measure
		// finds equal values and posts nothing.
		if (host.getPaddingLeft() != paddingLeft) {
			host.setPadding(paddingLeft, host.getPaddingTop(), host.getPaddingRight(),
					host.getPaddingBottom());
			// 正在测量中，内容按原内边距测量过，需再布局一次
			host.post(new Runnable() {
				@Override
				public void run() {
					host.requestLayout();
				}
			});
		}
		int labelHeight = mTextLayout.getHeight() + host.getPaddingTop() + host.getPaddingBottom();
		return Math.max(measuredHeight, labelHeight);
	}

	/**
	 * 在宿主左侧垂直居中绘制标签
	 * @param canvas 宿主画布
	 */
	public void drawLabel(Canvas canvas) {
		if (TextUtils.isEmpty(mLabel) || mTextLayout == null || mHost == null) {
			return;
		}
		// Centres the label vertically: a 100 px host and a 40 px label give a top of 30; save and
		// restore keep the translate off the host's own drawing.
		int top = (mHost.getHeight() - mTextLayout.getHeight()) / 2;
		canvas.save();
		canvas.translate(mLabelPaddingLeft, top);
		mTextLayout.draw(canvas);
		canvas.restore();
	}

	/**
	 * 计算标签文字区域宽度
	 */
	private int getColumnWidth(int measuredWidth) {
		int textWidth = (int) Math.ceil(Layout.getDesiredWidth(mLabel, mPaint));
		// Example: weight 3 on a 600 px host gives 180 px. On a 2 px host 2*3/10 is 0, so the text
		// width is used instead.
		if (mLabelWeight > 0 && measuredWidth > 0) {
			int column = measuredWidth * mLabelWeight / 10;
			if (column > 0) {
				return column;
			}
		}
		return textWidth;
	}
}
