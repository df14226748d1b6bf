/*
 * Builds a dialog with no title that shows a spinning progress bar above a centred line of text,
 * sized in dp by the caller. The setters return this so they can be chained before build. Each
 * build call creates a new Dialog from the current message and colour, so later setter calls do
 * not change dialogs already built.
 */
package com.alrolix.supervise.gty.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrito.android.platform.util.DimensionUtils;

/**
 * 不确定进度的等待框：一个转圈的进度条加一行提示文字
 */
public class AmbiguousProgress {
    private Context mContext;
    private String mMessage = "";
    /**
     * Gray until setStickColor is called. Only the spinner's tint uses it.
     */
    private int mStickColor = Color.GRAY;

    public AmbiguousProgress(Context context) {
        mContext = context;
    }

    public AmbiguousProgress setMessage(String message) {
        mMessage = message;
        return this;
    }

    /**
     * 设置进度条的颜色
     */
    public AmbiguousProgress setStickColor(int color) {
        mStickColor = color;
        return this;
    }

    /**
     * 生成等待框
     * @param widthDp 宽度(dp)
     * @param heightDp 高度(dp)
     */
    public Dialog build(int widthDp, int heightDp) {
        Dialog dialog = new Dialog(mContext);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(mContext);
        progress.setIndeterminate(true);
        progress.setIndeterminateTintList(ColorStateList.valueOf(mStickColor));
        layout.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView text = new TextView(mContext);
        text.setText(mMessage);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8 dp gap between the spinner and the text. dip2Px turns it into pixels for this screen.
        lp.topMargin = DimensionUtils.dip2Px(mContext, 8);
        layout.addView(text, lp);

        int width = DimensionUtils.dip2Px(mContext, widthDp);
        int height = DimensionUtils.dip2Px(mContext, heightDp);
        // The size is set on the content view and again on the window, so the window itself takes
        // the requested width and height.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height));
        dialog.getWindow().setLayout(width, height);
        return dialog;
    }
}
