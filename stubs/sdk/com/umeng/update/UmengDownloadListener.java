// Stand-in for com.umeng.update.UmengDownloadListener (Umeng update SDK): progress of the package
// download; OnDownloadEnd's result is 1 on success, with the downloaded file's path.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
