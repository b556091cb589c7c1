// Stand-in for com.umeng.update.UmengUpdateAgent (Umeng update SDK, not served by any registry).
// No update service is asked: the latest version is set on this machine, with setLatestVersion
// (e.g. from a test) or the system properties umeng.update.versionCode / umeng.update.path /
// umeng.update.log. update() answers "update" (0) with an UpdateResponse only when that versionCode
// is newer than the app's own, otherwise "no update" (1); the Wi-Fi-only setting is kept but no
// check is limited by it. The "download" copies the package from
// the response's path when that is a file on this machine, and fails otherwise.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";
    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;

    private static boolean sAutoPopup = true;
    private static boolean sOnlyWifi = true;
    private static UmengUpdateListener sUpdateListener;
    private static UmengDownloadListener sDownloadListener;

    private static int sLatestVersionCode;
    private static String sLatestPath;
    private static String sLatestLog;

    /**
     * Sets the latest version known on this machine; versionCode 0 means none.
     */
    public static synchronized void setLatestVersion(int versionCode, String path, String updateLog) {
        sLatestVersionCode = versionCode;
        sLatestPath = path;
        sLatestLog = updateLog;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sOnlyWifi = onlyWifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        sDownloadListener = listener;
    }

    /**
     * Checks for an update and answers on the main thread, to the update listener, or with the
     * update dialog when there is no listener and auto popup is on.
     */
    public static void update(final Context context) {
        // The check runs right here on the calling thread from locally set values, where the SDK
        // asks its update server in the background; only the answer is posted to the main thread.
        final UpdateResponse response = check(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = sUpdateListener;
                if (listener != null) {
                    listener.onUpdateReturned(response != null ? STATUS_UPDATE : STATUS_NO_UPDATE, response);
                } else if (response != null && sAutoPopup) {
                    showUpdateDialog(context, response);
                }
            }
        });
    }

    private static UpdateResponse check(Context context) {
        int latest;
        String path;
        String log;
        synchronized (UmengUpdateAgent.class) {
            latest = sLatestVersionCode;
            path = sLatestPath;
            log = sLatestLog;
        }
        if (latest == 0) {
            try {
                latest = Integer.parseInt(System.getProperty("umeng.update.versionCode", "0").trim());
            } catch (NumberFormatException e) {
                latest = 0;
            }
            path = System.getProperty("umeng.update.path");
            log = System.getProperty("umeng.update.log", "");
        }
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "no versionCode", e);
            return null;
        }
        // An equal or older versionCode means no update: latest 12 against an installed 12 gives
        // null, so the listener gets status 1 and no dialog opens.
        if (latest <= current) {
            return null;
        }
        UpdateResponse response = new UpdateResponse();
        response.hasUpdate = true;
        response.version = String.valueOf(latest);
        response.path = path;
        response.updateLog = log;
        return response;
    }

    /**
     * A plain dialog with the update log; "update" starts the download.
     */
    public static void showUpdateDialog(final Context context, final UpdateResponse response) {
        if (!(context instanceof Activity) || response == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = downloadedFile(context, response);
                        if (file != null) {
                            startInstall(context, file);
                        } else {
                            startDownload(context, response);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * The package of this response when it was downloaded already, else null.
     */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = target(context, response);
        return file != null && file.isFile() && file.length() > 0 ? file : null;
    }

    public static void startInstall(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer", e);
        }
    }

    /**
     * Copies the package on a worker thread, reporting to the download listener.
     */
    public static void startDownload(final Context context, final UpdateResponse response) {
        final UmengDownloadListener listener = sDownloadListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnDownloadStart();
                }
                File target = target(context, response);
                // Nothing is fetched over the network as the SDK does: source accepts only an
                // absolute path to an existing local file, so an http URL in response.path ends in
                // OnDownloadEnd(0, null) with no progress calls.
                File source = source(response);
                boolean ok = target != null && source != null && copy(source, target, listener);
                if (listener != null) {
                    listener.OnDownloadEnd(ok ? 1 : 0, ok ? target.getAbsolutePath() : null);
                }
            }
        }, TAG).start();
    }

    private static File source(UpdateResponse response) {
        if (response == null || response.path == null) {
            return null;
        }
        String path = response.path.startsWith("file://") ? Uri.parse(response.path).getPath() : response.path;
        File file = path == null ? null : new File(path);
        return file != null && file.isAbsolute() && file.isFile() ? file : null;
    }

    private static File target(Context context, UpdateResponse response) {
        if (response == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "umeng_update");
        return new File(dir, context.getPackageName() + "_" + response.version + ".apk");
    }

    private static boolean copy(File source, File target, UmengDownloadListener listener) {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File part = new File(target.getPath() + ".part");
        long total = Math.max(1, source.length());
        long done = 0;
        int reported = -1;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                int progress = (int) (done * 100 / total);
                if (listener != null && progress != reported) {
                    reported = progress;
                    listener.OnDownloadUpdate(progress);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            part.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
        return part.renameTo(target);
    }
}
