/*
 * A ViewPager with only the constructor that takes an AttributeSet, which is the one layout
 * inflation uses.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片预览的ViewPager（在布局中使用）
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
