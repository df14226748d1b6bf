package com.alrolix.supervise.gty.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 * The pictures of one MediaStore bucket (usually one folder).
 */
public class ImageSet {
    public String bucketId;
    public String bucketName;
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
