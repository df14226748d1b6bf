package com.alrolix.supervise.gty.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alrolix.supervise.gty.bean.ImageItem;
import com.alrolix.supervise.gty.bean.ImageSet;

import java.io.File;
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

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    private Context mContext;
    /**
     * true: the MediaStore is read once and its buckets reused by every later call
     */
    private boolean mCacheEnabled;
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
        return new ArrayList<ImageSet>(mBuckets.values());
    }

    /**
     * 按相册编号获取相册; an unknown id gives an empty album carrying that id
     */
    public ImageSet getImagesSetListById(String bucketId) {
        loadImages();
        ImageSet set = mBuckets.get(bucketId);
        if (set == null) {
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
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media.DATE_MODIFIED
                            + " DESC, " + MediaStore.Images.Media._ID + " DESC");
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    if (path == null) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.imagePath = path;
                    images.add(item);
                    // Without bucket columns, the picture's folder stands for its bucket.
                    File parent = new File(path).getParentFile();
                    String bucketId = bucketIdIndex < 0 ? null : cursor.getString(bucketIdIndex);
                    if (bucketId == null) {
                        bucketId = parent == null ? "" : parent.getAbsolutePath();
                    }
                    ImageSet set = buckets.get(bucketId);
                    if (set == null) {
                        set = new ImageSet();
                        set.bucketId = bucketId;
                        set.bucketName = bucketNameIndex < 0 ? null : cursor.getString(bucketNameIndex);
                        if (set.bucketName == null) {
                            set.bucketName = parent == null ? "" : parent.getName();
                        }
                        buckets.put(bucketId, set);
                    }
                    set.imageList.add(item);
                }
            }
        } catch (Exception e) {
            // No access to the pictures (permission) is the same as no pictures.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mAllImages = images;
        mBuckets = buckets;
    }
}
