package com.alrolix.supervise.gty.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片加载工具
 * Decodes on the calling thread; local pictures are sampled down to about the size of their view.
 */
public class ImageHelper {
    /**
     * Target size when the view has no size yet.
     */
    private static final int DEFAULT_TARGET_SIZE = 512;

    /**
     * 加载资源图片到ImageView
     */
    public static void loadResourceBitmap(Resources res, int resId, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(res, resId));
    }

    /**
     * 加载本地图片到ImageView
     * A missing file leaves the view empty, so a recycled row shows no stale picture.
     */
    public static void syncImageView(Context context, ImageView imageView, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            imageView.setImageDrawable(null);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int target = getTargetSize(imageView);
        int sampleSize = 1;
        // Halve while the result stays at least as large as the target.
        while (options.outWidth / (sampleSize * 2) >= target
                && options.outHeight / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    private static int getTargetSize(ImageView imageView) {
        int size = Math.max(imageView.getWidth(), imageView.getHeight());
        if (size <= 0) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null) {
                size = Math.max(lp.width, lp.height);
            }
        }
        return size > 0 ? size : DEFAULT_TARGET_SIZE;
    }
}
