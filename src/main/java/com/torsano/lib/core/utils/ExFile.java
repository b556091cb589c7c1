/*
 * Locates the app's cache directories, and measures and formats file sizes. getDiskCacheDir builds
 * on getDiskCachePath by appending the ex_cache folder. getFileSize and getFileSizes walk the file
 * tree recursively, and FormetFileSize turns a byte count into a short text with a unit.
 */
package com.torsano.lib.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具类
 */
public class ExFile {

    public static final String TAG = ExFile.class.getSimpleName();
    /**
     * 本地缓存(ExCacheLru)所在的子目录
     */
    private static final String CACHE_DIR_NAME = "ex_cache";

    public static ExFile getInstance() {
        return FileHolder.mgr;
    }

    private static class FileHolder {
        private static final ExFile mgr = new ExFile();
    }

    /**
     * 缓存根目录: SD卡可用时为外部缓存目录, 否则为内部缓存目录
     */
    public String getDiskCachePath(Context context) {
        File dir = null;
        // External storage is used only when it is mounted and getExternalCacheDir returns a
        // directory; otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 本地缓存(ExCacheLru)目录, 在缓存根目录下
     */
    public File getDiskCacheDir(Context context) {
        // Returns a File for the path without creating the directory, so callers that write there
        // must create it.
        return new File(getDiskCachePath(context) + File.separator + CACHE_DIR_NAME);
    }

    /**
     * 文件大小(字节); 目录时为其下所有文件之和, 不存在时为0
     */
    public long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            return getFileSizes(file);
        }
        return file.length();
    }

    /**
     * 目录下所有文件大小之和(字节, 递归)
     */
    public long getFileSizes(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        File[] list = dir.listFiles();
        // listFiles returns null when the directory can't be read; such a directory then counts as
        // 0 bytes.
        if (list != null) {
            for (File f : list) {
                size += f.isDirectory() ? getFileSizes(f) : f.length();
            }
        }
        return size;
    }

    /**
     * 格式化文件大小, 如 0B、512B、1.50K、2.00M、1.00G
     */
    public String FormetFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // Worked examples: 512 gives "512B"; 1536 gives 1536 / 1024 = 1.5, formatted as "1.50K";
        // 3221225472 gives "3.00G". The limit 1024 * 1024 * 1024 is 1073741824, which still fits
        // in an int.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format((double) size / 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format((double) size / (1024 * 1024)) + "M";
        }
        return df.format((double) size / (1024 * 1024 * 1024)) + "G";
    }
}
