/*
 * Reads the phone's images from the external MediaStore and groups them by bucket (folder) id into
 * ImageBucket lists. It is a lazily created singleton, and init must supply a context before any
 * read; without one, a build gives an empty result and the build is tried again on the next call.
 * getImagesBucketList builds the data on the first call or when refresh is true, and returns a new
 * list of the cached buckets. Each build first loads a map from image id to thumbnail path, then
 * walks the images newest first and attaches that thumbnail path to each image.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageBucket;
import com.selvoza.android.sixsixneighborhoods.widget.ext.album.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 相册工具：从系统媒体库(MediaStore)读取手机中的图片，按文件夹分组
 */
public class AlbumHelper {

    private static final String TAG = "AlbumHelper";

    /**
     * This is taken from the application context, so no Activity is held. Once it is set, later
     * init calls keep the first resolver.
     */
    private ContentResolver mContentResolver;

    /**
     * 文件夹（bucket id）-> 图片文件夹
     */
    private final Map<String, ImageBucket> mBucketMap = new LinkedHashMap<String, ImageBucket>();

    /**
     * This becomes true only when a query finishes without an exception. If the resolver is
     * missing or the query throws, it stays false and the next call rebuilds.
     */
    private boolean mHasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getInstance() {
        return HelperHolder.mgr;
    }

    /**
     * 初始化，使用 ApplicationContext
     */
    public void init(Context context) {
        if (mContentResolver == null) {
            mContentResolver = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * 获取图片文件夹列表
     *
     * @param refresh true：重新读取媒体库；false：已读取过时使用上次的结果
     * @return 新的列表（调用者可以排序、清空）
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        // The method is synchronized because a build clears and refills the shared map. Only the
        // returned list is new: the ImageBucket objects inside it are the cached ones, so changing
        // their fields changes the cache.
        if (refresh || !mHasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        return new ArrayList<ImageBucket>(mBucketMap.values());
    }

    /**
     * 缩略图：图片ID -> 缩略图路径
     */
    private Map<String, String> getThumbnail() {
        Map<String, String> thumbnails = new HashMap<String, String>();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cur = null;
        try {
            cur = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                int imageIdColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    // The id is read as an int and turned into a string, so image 42 becomes the
                    // key "42". That matches the string ids read in buildImagesBucketList. When an
                    // image has several thumbnail rows, the last row read wins.
                    thumbnails.put(String.valueOf(cur.getInt(imageIdColumn)), cur.getString(dataColumn));
                } while (cur.moveToNext());
            }
        } catch (RuntimeException e) {
            // 没有缩略图时使用原图
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // The map is empty when there are no thumbnails. If the query throws partway through, the
        // map holds whatever was read before the failure.
        return thumbnails;
    }

    /**
     * 读取所有图片并按文件夹分组
     */
    private void buildImagesBucketList() {
        // The map is cleared first, so a refresh does not add the same images again.
        mBucketMap.clear();
        if (mContentResolver == null) {
            return;
        }
        Map<String, String> thumbnails = getThumbnail();

        String[] columns = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_MODIFIED};
        Cursor cur = null;
        try {
            cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cur != null && cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                do {
                    String path = cur.getString(dataColumn);
                    // 跳过已不存在的文件
                    if (path == null || !new File(path).exists()) {
                        // Inside do-while, continue jumps to the moveToNext condition, so a
                        // missing file only skips that row.
                        continue;
                    }
                    String id = cur.getString(idColumn);
                    String bucketId = cur.getString(bucketIdColumn);
                    String bucketName = cur.getString(bucketNameColumn);

                    ImageItem imageItem = new ImageItem();
                    imageItem.imagePath = path;
                    imageItem.thumbnailPath = thumbnails.get(id);
                    // DATE_MODIFIED 单位为秒
                    imageItem.lastModified = cur.getLong(dateColumn) * 1000L;

                    ImageBucket bucket = mBucketMap.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = bucketName;
                        bucket.imageList = new ArrayList<ImageItem>();
                        mBucketMap.put(bucketId, bucket);
                    }
                    bucket.imageList.add(imageItem);
                    // count goes up with each image added, so it always equals imageList.size().
                    bucket.count++;
                    // With rows in descending date order, the first image added to a bucket
                    // already sets its maximum. This check only matters for images that share the
                    // same date.
                    if (imageItem.lastModified > bucket.lastModified) {
                        bucket.lastModified = imageItem.lastModified;
                    }
                } while (cur.moveToNext());
            }
            mHasBuildImagesBucketList = true;
        } catch (RuntimeException e) {
            // 没有读取权限或媒体库不可用时返回空列表
            mBucketMap.clear();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 单例模式实现
     */
    private static class HelperHolder {
        /**
         * The JVM creates this instance when HelperHolder is first used, which is the first
         * getInstance call.
         */
        private static final AlbumHelper mgr = new AlbumHelper();
    }
}
