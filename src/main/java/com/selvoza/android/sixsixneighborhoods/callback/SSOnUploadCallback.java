/*
 * Upload listener with start, progress count, success with an UploadImageItem list, and failure
 * with error text.
 */
package com.selvoza.android.sixsixneighborhoods.callback;

import java.util.List;

public interface SSOnUploadCallback {

    void onStart();

    void onSuccess(List<UploadImageItem> urlList);

    void onFail(String errorInfo);

    void onProgress(int currentCount);
}
