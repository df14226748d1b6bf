package com.alrolix.supervise.gty.bean;

import android.content.Context;
import android.widget.ImageView;

import com.alrolix.supervise.gty.utils.ImageHelper;

/**
 * 图片项
 * One picture of the album. An item without a path is the camera tile of ImageBrowserFragment.
 */
public class ImageItem {
    /**
     * 图片文件的绝对路径
     */
    public String imagePath;
    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * 将图片加载到指定的ImageView
     */
    public void syncImageView(Context context, ImageView imageView) {
        ImageHelper.syncImageView(context, imageView, imagePath);
    }

    /**
     * Returns the path, so StringUtils.joinStringItem joins the selected pictures into a path list.
     */
    @Override
    public String toString() {
        return imagePath;
    }
}
