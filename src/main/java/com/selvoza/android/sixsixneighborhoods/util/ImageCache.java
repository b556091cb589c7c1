/*
 * Process-wide LRU cache of bitmaps keyed by string, created lazily by the synchronized
 * getInstance.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 聊天缩略图的内存缓存(LRU, 最多占用可用内存的1/8)
 */
public class ImageCache {

    private static ImageCache INSTANCE;

    private final LruCache<String, Bitmap> mCache;

    private ImageCache() {
        // Limit and sizeOf both count bytes: a 256 MB heap gives a 32 MB cap, and a 100x100
        // ARGB_8888 bitmap costs 400 * 100 = 40,000 bytes.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImageCache();
        }
        return INSTANCE;
    }

    public Bitmap put(String key, Bitmap bitmap) {
        // A null key or bitmap returns null without touching the cache; otherwise the bitmap
        // previously under that key is returned.
        if (key == null || bitmap == null) {
            return null;
        }
        return mCache.put(key, bitmap);
    }
}
