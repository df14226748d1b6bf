/*
 * Reads every picture in the device's external MediaStore, newest first, into one flat list and a
 * map of albums keyed by bucket id. Each public method first calls loadImages, so callers need no
 * set-up call. With caching on, the first call's query is reused by all later calls; with it off,
 * every call queries again and replaces both collections. The list and the albums hold the same
 * ImageItem objects.
 */
package com.alrolix.supervise.gty.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.ImageSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册工具
 * Lists the pictures of the device's MediaStore, newest first, and groups them by bucket (folder).
 */
public class AlbumHelper {
    /**
     * 最近图片的最大数量
     */
    private static final int RECENT_LIMIT = 100;

    /**
     * The column order matters: loadImages reads them by index, 0 as the file path, 1 as the
     * bucket id and 2 as the bucket name.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private Context mContext;
    /**
     * true: the MediaStore is read once and its buckets reused by every later call
     */
    private boolean mCacheEnabled;
    /**
     * Stays null until the first loadImages call. Keyed by bucket id in first-seen order, and rows
     * come newest first, so albums are ordered by their newest picture.
     */
    private Map<String, ImageSet> mBuckets = null;
    private List<ImageItem> mAllImages = null;

    public AlbumHelper(Context context, boolean cacheEnabled) {
        this.mContext = context;
        this.mCacheEnabled = cacheEnabled;
    }

    /**
     * 获取最近的图片, newest first
     */
    public List<ImageItem> getRecentBitmap() {
        loadImages();
        List<ImageItem> recent = new ArrayList<ImageItem>();
        // mAllImages is already sorted newest first, so the first RECENT_LIMIT items are the most
        // recent. Fewer pictures give a shorter list, and none give an empty one.
        for (ImageItem item : mAllImages) {
            if (recent.size() >= RECENT_LIMIT) {
                break;
            }
            recent.add(item);
        }
        return recent;
    }

    /**
     * 获取全部相册, one per bucket that holds a picture
     */
    public List<ImageSet> getImagesSetList() {
        loadImages();
        // The list is a new copy, so callers can reorder it without touching the cached map, but
        // the ImageSet objects inside are shared.
        return new ArrayList<ImageSet>(mBuckets.values());
    }

    /**
     * 按相册编号获取相册; an unknown id gives an empty album carrying that id
     */
    public ImageSet getImagesSetListById(String bucketId) {
        loadImages();
        ImageSet set = mBuckets.get(bucketId);
        if (set == null) {
            // The placeholder is not put into mBuckets, so a later lookup of the same id builds
            // another one.
            set = new ImageSet();
            set.bucketId = bucketId;
        }
        return set;
    }

    /**
     * 按相册名称获取相册, null when no album has that name
     */
    public ImageSet getImagesSetListByName(String bucketName) {
        loadImages();
        // Names can repeat across buckets. The first match in map order wins, which is the album
        // with the newest picture.
        for (ImageSet set : mBuckets.values()) {
            if (TextUtils.equals(bucketName, set.bucketName)) {
                return set;
            }
        }
        return null;
    }

    /**
     * 读取MediaStore中的图片
     */
    private void loadImages() {
        if (mCacheEnabled && mAllImages != null) {
            return;
        }
        List<ImageItem> images = new ArrayList<ImageItem>();
        Map<String, ImageSet> buckets = new LinkedHashMap<String, ImageSet>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                images.add(item);
                // Each row is added to the flat list and to its bucket's album, creating the album
                // the first time that bucket id is seen.
                String bucketId = cursor.getString(1);
                ImageSet set = buckets.get(bucketId);
                if (set == null) {
                    set = new ImageSet();
                    set.bucketId = bucketId;
                    // The album name comes from the bucket's first row, which is its newest
                    // picture.
                    set.bucketName = cursor.getString(2);
                    buckets.put(bucketId, set);
                }
                set.imageList.add(item);
            }
        } finally {
            cursor.close();
        }
        // The fields are replaced only after the cursor has been read in full, so a query that
        // throws leaves any earlier results in place.
        mAllImages = images;
        mBuckets = buckets;
    }
}
