/*
 * Downloads an APK with the system DownloadManager and, when asked, opens the package installer
 * once the download completes. update enqueues the request and remembers its id in mDownloadId.
 * The broadcast receiver waits for the matching completion event, checks the status through
 * getStatus and passes the downloaded file's URI to install. Calls go getInstance(context),
 * registerReceiver, update, then unregisterReceiver at the end, since a completion broadcast sent
 * while no receiver is registered is missed. Only one download is tracked at a time.
 */
package com.torsano.lib.core.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 应用版本更新: 用系统 DownloadManager 下载 APK, 下载完成后打开安装界面.
 * 使用前 registerReceiver(), 结束时 unregisterReceiver().
 */
public class ExUpdate {

    public static final String TAG = ExUpdate.class.getSimpleName();
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Static, and set to the application context, so the shared instance can be used from any
     * screen without holding an Activity.
     */
    private static Context mContext;
    /**
     * 当前下载任务ID, -1 表示没有
     */
    private long mDownloadId = -1;
    /**
     * 下载完成后是否自动打开安装界面
     */
    private boolean mIsInstall;
    /**
     * Guards registerReceiver and unregisterReceiver, so repeated calls neither register twice nor
     * unregister a receiver that is not registered.
     */
    private boolean mIsRegReceive;

    public static ExUpdate getInstance(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return UpdateHolder.mgr;
    }

    private static class UpdateHolder {
        private static final ExUpdate mgr = new ExUpdate();
    }

    /**
     * 下载完成广播
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // An id of -1 means the broadcast carried no id. Any other id that differs belongs to
            // a download this class did not start or no longer tracks.
            if (id == -1 || id != mDownloadId) {
                return;
            }
            // The id is cleared before the status check, so a failed download also frees update to
            // start a new one.
            mDownloadId = -1;
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // getStatus returns -1 when the row is gone or the query fails, and this is treated
            // the same as an unsuccessful download.
            if (dm == null || getStatus(dm, id) != DownloadManager.STATUS_SUCCESSFUL) {
                ExLog.getInstance().e(TAG, "update ====> download failed, id = " + id);
                return;
            }
            if (mIsInstall) {
                install(context, dm.getUriForDownloadedFile(id));
            }
        }
    };

    /**
     * 注册下载完成广播
     */
    public void registerReceiver() {
        if (mContext == null || mIsRegReceive) {
            return;
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 广播由系统下载服务发出, Android 13 起需声明可接收外部广播
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        mIsRegReceive = true;
    }

    /**
     * 取消下载完成广播
     */
    public void unregisterReceiver() {
        if (mContext == null || !mIsRegReceive) {
            return;
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsRegReceive = false;
    }

    /**
     * 下载新版本 APK(已有下载进行中时忽略)
     *
     * @param name      应用名称(通知栏标题和文件名)
     * @param vCode     新版本号
     * @param url       APK 下载地址
     * @param isInstall 下载完成后是否打开安装界面
     */
    public void update(String name, String vCode, String url, boolean isInstall) {
        if (mContext == null || url == null || url.length() == 0) {
            return;
        }
        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            return;
        }
        // A previous download that is still pending, running or paused blocks a new one. One that
        // has finished, failed or vanished (status -1) does not.
        if (mDownloadId != -1) {
            int status = getStatus(dm, mDownloadId);
            if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED) {
                return;
            }
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(name);
            request.setMimeType(APK_MIME_TYPE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file goes to the app's own external Downloads folder as name_vCode.apk; for
            // example, "App" and "12" give "App_12.apk".
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,
                    name + "_" + vCode + ".apk");
            // Set just before enqueue, so the receiver uses the choice made for this download.
            mIsInstall = isInstall;
            mDownloadId = dm.enqueue(request);
            ExLog.getInstance().e(TAG, "update ====> download id = " + mDownloadId + " url = " + url);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "update ====> " + e.getMessage(), e);
        }
    }

    private int getStatus(DownloadManager dm, long id) {
        Cursor cursor = null;
        try {
            cursor = dm.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null && cursor.moveToFirst()) {
                // The row for the id holds one of the DownloadManager STATUS_ constants in its
                // status column.
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 打开安装界面
     */
    private void install(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // NEW_TASK is needed because the receiver's context is not an Activity. The read grant
        // lets the installer open the content URI from DownloadManager.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, "install ====> " + e.getMessage(), e);
        }
    }
}
