/*
 * Holds one shared image directory. initDirs builds it under app-specific storage, nested by
 * optional app key and user name. getImagePath returns a fallback path until initDirs has run.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.content.Context;

import java.io.File;

/**
 * 应用的本地存储目录(图片等), 在Application启动时初始化
 */
public class PathUtil {

    private static final String IMAGE_DIR = "image";

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static PathUtil INSTANCE;

    private File imagePath;

    public static PathUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PathUtil();
        }
        return INSTANCE;
    }

    /**
     * 建立目录: &lt;应用外部存储(没有时为内部存储)&gt;/[appKey/][userName/]image
     */
    public void initDirs(String appKey, String userName, Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        if (appKey != null && appKey.length() > 0) {
            // Each '#' becomes '_' in the folder name. For example, appKey "a#b" with user "u"
            // gives root/a_b/u/image.
            root = new File(root, appKey.replace('#', '_'));
        }
        if (userName != null && userName.length() > 0) {
            root = new File(root, userName);
        }
        // Calling initDirs again, for example after a user change, replaces the directory that
        // later calls return.
        imagePath = new File(root, IMAGE_DIR);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
    }

    /**
     * 图片目录, initDirs之前为FileUtils.SDPATH
     */
    public File getImagePath() {
        if (imagePath == null) {
            return new File(FileUtils.SDPATH);
        }
        return imagePath;
    }
}
