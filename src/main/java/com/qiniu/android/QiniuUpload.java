/*
 * Uploads a batch of local files through one shared UploadManager, reporting average progress, the
 * first failure, or the uploaded keys in the caller's file order. uploadFiles gives each pending
 * file a random key and sends its original index as x:index. Each completion handler reads that
 * index back into mUrlsMap, and once every file has an entry the keys are sorted into urlList.
 * Per-path success flags and keys persist between calls, so a repeated batch with identical sizes
 * and paths uploads only the files that did not succeed before.
 */
package com.qiniu.android;

import android.os.Environment;
import android.util.Log;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.selvoza.android.sixsixneighborhoods.core.SSApplication;

/**
 * 实现七牛上传图片
 */
public class QiniuUpload {
    private static final String TAG = "QiniuUpload";
    /**
     * Directory on external storage where the FileRecorder keeps resumable-upload records; the
     * constructor makes sure it exists as a directory.
     */
    private static String FR = Environment.getExternalStorageDirectory() + "/FR/";

    /**
     * Shared by all uploads of the current batch: it is set on a null or failed response and
     * polled by every cancellation signal, so the other pending uploads stop; each uploadFiles
     * call resets it.
     */
    private volatile boolean isCancelled = false;
    private UploadManager mUploadManager;
    /**
     * Binary units used by getFileSize.
     */
    private static final long MB_SIZE = 1024 * 1024;
    private static final long KB_SIZE = 1024;
    private static final long GB_SIZE = 1024 * 1024 * 1024;

    /**
     * 上传文件总数
     */
    private int mFilesCount;
    /**
     * 文件map
     */
    private HashMap<String, Boolean> mFilesMap;
    /**
     * 七牛图url.
     */
    private HashMap<String, String> mKeysMap;
    /**
     * Maps a file's index in the caller's original list to its uploaded key; the batch is complete
     * when its size equals mFilesCount.
     */
    private HashMap<Integer, String> mUrlsMap;
    /**
     * Progress fraction from 0 to 1 for each key uploading in this batch, averaged for the
     * progress callback.
     */
    private Map<String, Double> mProgressMap;
    /**
     * Size-plus-path entries of the previous batch, compared with a new batch to decide whether
     * earlier results can be reused.
     */
    private Map<String, String> mMd5List;
    private ArrayList<String> urlList;
    /**
     * Scratch list reused by getUrlList to sort map entries by index.
     */
    private List<Map.Entry<Integer, String>> list = new ArrayList<>();
    private static QiniuUpload ourInstance = new QiniuUpload();

    public static synchronized QiniuUpload getInstance() {
        return ourInstance;
    }

    /**
     * Builds the upload manager with a file recorder so interrupted uploads can resume; if the
     * recorder cannot be created it falls back to a configuration without one, both using the zone
     * from servers.properties.
     */
    private QiniuUpload() {
        File fr = new File(FR);
        if (!fr.exists()) {
            fr.mkdirs();
        }
        // A non-directory file at that path is deleted and replaced by a directory.
        if (!fr.isDirectory()) {
            fr.delete();
            fr.mkdirs();
        }
        try {
            Recorder recorder = new FileRecorder(FR);
            Configuration config = new Configuration.Builder()
                    .recorder(recorder)
                    .zone(getUploadZone()).dns(null)
                    .build();
            mUploadManager = new UploadManager(config);
        } catch (IOException e) {
            e.printStackTrace();
            mUploadManager = new UploadManager(new Configuration.Builder().zone(getUploadZone()).dns(null).build());
        }

    }

    /**
     * 上传地址: assets/servers.properties 的 qiniu_upload_host
     */
    private static Zone getUploadZone() {
        // Reads qiniu_upload_host from the app assets and uses it for both zone addresses; an
        // unreadable file throws IllegalStateException, and a missing key makes trim throw
        // NullPointerException.
        Properties p = new Properties();
        try {
            InputStream in = SSApplication.getContext().getAssets().open("servers.properties");
            p.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("servers.properties unreadable", e);
        }
        ServiceAddress host = new ServiceAddress(p.getProperty("qiniu_upload_host").trim());
        return new Zone(host, host);
    }

    /**
     * 回调接口
     */
    public interface UploadCallback {
        /**
         * 上传失败反馈
         *
         * @param failResult 失败原因
         */
        void onUploadFail(String failResult);

        /**
         * 上传进度反馈
         *
         * @param percent 上传进度
         */
        void onUploadProgress(int percent);

        /**
         * 上传成功反馈
         *
         * @param urls 上传完成后的url
         */
        void onUploadSuccess(List<String> urls);
    }

    /**
     * 文件大小
     */
    public String getFileSize(long fileSize) {
        // Below one MB it reports kilobytes, otherwise megabytes, with two decimals in the default
        // locale. For example, 1536 bytes gives 1 K plus 512/1024 = 0.5, so "1.50K"; 1572864 bytes
        // gives 1 M plus 0.5, so "1.50M".
        String dest = "";
        StringBuilder builder = new StringBuilder();
        long megaByte = fileSize / MB_SIZE;
        long kiloByte = fileSize / KB_SIZE;
        if (megaByte == 0) {
            long remainByte = fileSize % KB_SIZE;
            double remainKiloByte = Math.round(remainByte * 100) / 100.0 / (KB_SIZE);
            dest = builder.append(String.format("%.2f", Double.valueOf(kiloByte) + remainKiloByte) + "K").toString();
        } else {
            long remainByte = fileSize % MB_SIZE;
            double remainMegaByte = Math.round(remainByte * 100) / 100.0 / (MB_SIZE);
            dest = builder.append(String.format("%.2f", Double.valueOf(megaByte) + remainMegaByte) + "M").toString();
        }
        return dest;
    }

    /**
     * Keys are the file length followed by the absolute path, so a file whose size changed
     * produces a different entry; null or empty input returns null.
     */
    private Map<String, String> generateMd5(List<File> files) {
        Map<String, String> fileList = null;
        if (files != null && files.size() != 0) {
            fileList = new HashMap<>();
            for (File file : files) {
                String name = String.valueOf(file.length()) + file.getAbsolutePath();
                String md5 = MD5Encrypt.md5Encryption(name);
                fileList.put(name, md5);
            }
        }
        return fileList;
    }

    /**
     * 批量上传文件
     */
    public void uploadFilePaths(List<String> paths, String token, UploadCallback callback) {
        // Null or empty paths are ignored without calling the callback, whereas uploadFiles
        // reports an empty list as a failure.
        if (paths != null && paths.size() != 0) {
            List<File> fileList = new ArrayList<>();
            for (String path : paths) {
                File file = new File(path);
                fileList.add(file);
            }
            uploadFiles(fileList, token, callback);
        }
    }

    /**
     * True once every file of the batch, reused or newly uploaded, has an entry in mUrlsMap.
     */
    private synchronized boolean isSuccess() {
        if (mFilesCount == mUrlsMap.size()) {
            return true;
        }
        return false;
    }

    /**
     * Averages the per-file fractions: three files at 1.0, 0.5 and 0 give 0.5, which the caller
     * reports as 50.
     */
    private synchronized double getPercent(Map<String, Double> progressMap) {
        if (progressMap != null && progressMap.size() > 0) {
            double percent = 0;
            for (Map.Entry<String, Double> entry : progressMap.entrySet()) {
                percent += entry.getValue();
            }
            return percent / progressMap.size();
        } else {
            return 0;
        }
    }

    /**
     * Sorts the entries by ascending index and appends their keys to urlList, so urls follow the
     * original file order; urlList is not cleared here, so it depends on uploadFiles creating a
     * fresh list for each batch.
     */
    private void getUrlList(Map<Integer, String> urlsMap) {
        list.clear();
        list.addAll(urlsMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<Integer, String>>() {
            @Override
            public int compare(Map.Entry<Integer, String> lhs, Map.Entry<Integer, String> rhs) {
                if (lhs.getKey() > rhs.getKey()) {
                    return 1;
                } else if (lhs.getKey() < rhs.getKey()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        for (Map.Entry<Integer, String> entry : list) {
            urlList.add(entry.getValue());
            Log.d(TAG, "entry" + entry.getKey() + "/" + entry.getValue());
        }
    }

    /**
     * 批量上传文件
     *
     * @param files    要上传的文件
     * @param token    上传token
     * @param callback 回调
     */
    public void uploadFiles(final List<File> files, final String token, final UploadCallback callback) {
        // A null or empty list is reported through onUploadFail and no state changes.
        if (files == null || files.size() == 0) {
            if (callback != null) {
                callback.onUploadFail("files is null!");
            }
            return;
        }
        mFilesCount = files.size();
        isCancelled = false;
        // These three maps are created once and kept across calls, because reusing earlier results
        // depends on them.
        if (mFilesMap == null) {
            mFilesMap = new HashMap<>();
            mKeysMap = new HashMap<>();
            mMd5List = new HashMap<>();
        }
        // Results and urls belong to one batch and always start empty.
        mUrlsMap = new HashMap<>();
        mUrlsMap.clear();
        urlList = new ArrayList<>(files.size());
        urlList.clear();
        //获取上次文件上传成功的路径
        int count = 0;
        // Original indices of the files still to upload, filled only on the reuse path; when
        // empty, the loop index below already is the original index.
        List<Integer> positions = new ArrayList<>();

        Map<String, String> md5Map = generateMd5(files);
        // Reuse applies only when this batch has the same sizes and paths as the previous one.
        // Files already uploaded are then removed from the caller's list, and their keys keep
        // their positions in the list as indices.
        if (md5Map != null && !"".equals(md5Map) && md5Map.equals(mMd5List)) {
            // For example, with files A, B and C where B succeeded earlier, B is removed, its key
            // is stored at index 1, and positions becomes [0, 2].
            int pos = 0;
            for (Iterator<File> it = files.iterator(); it.hasNext(); pos++) {
                File f = it.next();
                if (Boolean.TRUE.equals(mFilesMap.get(f.getAbsolutePath()))) {
                    it.remove();
                    mUrlsMap.put(pos, mKeysMap.get(f.getAbsolutePath()));
                    count++;
                } else {
                    positions.add(pos);
                }
            }
        } else {
            // A different batch discards all earlier per-path state and remembers the new entries.
            mMd5List = md5Map;
            mFilesMap.clear();
            mKeysMap.clear();
        }
        //如果上传文件路径已完成对应的数量,直接返回地址
        if (files.size() == 0) {
            // Every file was already uploaded, so the stored keys are returned at once without
            // contacting the server.
            if (callback != null) {
                getUrlList(mUrlsMap);
                callback.onUploadSuccess(urlList);
            }
            return;
        }

        final int filesSize = files.size();
        // Progress covers only files uploading now; reused files do not count toward the
        // percentage.
        mProgressMap = new HashMap<>(filesSize);
        for (File sf : files) {
            // Each pending file is marked unfinished and gets a fresh random key under images/,
            // replacing any key from a failed earlier attempt.
            mFilesMap.put(sf.getAbsolutePath(), false);
            String key = "images/" + UUID.randomUUID().toString() + ".webp";
            mKeysMap.put(sf.getAbsolutePath(), key);

        }
        for (int i = 0; i < filesSize; i++) {
            final File file = files.get(i);
            String key = mKeysMap.get(file.getAbsolutePath());

            // New uploads keep their positions in the original list, so the urls follow the
            // file order. The index is sent as x:index and read back from the
            // response to place the url.
            final int index = positions.isEmpty() ? i : positions.get(i);
            // Starting every key at 0 makes the average include all pending files from the first
            // progress callback.
            mProgressMap.put(key, 0.0);
            Map<String, String> params = new HashMap<>();
            params.put("x:index", String.valueOf(index));
            // The progress handler and cancellation signal read shared fields, so one file's
            // failure stops the others through isCancelled.
            UploadOptions options = new UploadOptions(params, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    mProgressMap.put(key, percent);
                    if (callback != null) {
                        callback.onUploadProgress((int) ((getPercent(mProgressMap) * 100)));
                    }
                }
            }, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            });
            // Uploads are started one after another without waiting, so completion handlers may
            // arrive in any order; the x:index value, not arrival order, places each url.
            mUploadManager.put(file, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    Log.e(TAG, "s:" + key);
                    // A null response info counts as a failure and cancels the remaining uploads.
                    if (info == null) {
                        isCancelled = true;
                        if (callback != null)
                            callback.onUploadFail("error");
                    } else {
                        // Records per-path success so a later identical batch can skip this file.
                        mFilesMap.put(file.getAbsolutePath(), info.isOK());

                        if (info.isOK()) {
                            String id = null;
                            try {
                                // The response body must contain x:index and key; a JSONException
                                // is only printed, so isSuccess then never becomes true for this
                                // batch.
                                id = response.getString("x:index");
                                String imgUrl = response.getString("key");
                                int intId = parseInt(id);
                                mUrlsMap.put(intId, imgUrl);
                                // Only the completion that fills the last slot triggers the
                                // success callback.
                                if (isSuccess()) {
                                    if (callback != null) {
                                        getUrlList(mUrlsMap);
                                        callback.onUploadSuccess(urlList);
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // error handler
                            if (callback != null && !isCancelled) {
                                // Only the first failure is reported, because isCancelled is set
                                // right after and later failures see it already true.
                                callback.onUploadFail(info.error);
                            }
                            isCancelled = true;
                        }
                    }
                }
            }, options);
        }
    }

    /**
     * A missing or malformed index becomes 0, so that url is stored under the first slot.
     */
    private int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
