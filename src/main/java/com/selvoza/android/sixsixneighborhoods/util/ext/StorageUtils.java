/*
 * Reports whether the external storage state equals Environment.MEDIA_MOUNTED.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.os.Environment;

/**
 * StorageUtils
 */
public class StorageUtils {

    public static boolean isExitsSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
