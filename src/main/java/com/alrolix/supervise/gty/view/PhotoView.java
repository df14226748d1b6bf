/*
 * An ImageView that scales its picture to fit inside the view, centred, keeping its aspect ratio.
 */
package com.alrolix.supervise.gty.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片预览用的图片视图，按比例居中显示
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
