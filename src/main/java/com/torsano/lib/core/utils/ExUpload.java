/*
 * Sends a string body as a JSON POST with HttpURLConnection and reports progress and the result to
 * an ExUploadFileCallback on the main thread. uploadStringBody hands the request to ExThread and
 * encodes the body once. It then reports the total size, writes the body in 4096-byte chunks with
 * a progress report after each, and reads the response or error stream to report success or error.
 * Every report goes through a post helper that skips a null callback and posts to one main-looper
 * Handler, so callbacks arrive in the order they were issued.
 */
package com.torsano.lib.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.torsano.lib.core.callback.ExUploadFileCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传: 在后台线程用 HttpURLConnection POST, 结果在主线程回调
 */
public class ExUpload {

    public static final String TAG = ExUpload.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout: 20 * 1000 = 20000 milliseconds each.
     */
    private static final int TIME_OUT = 20 * 1000;
    private static final int BUFFER_SIZE = 4096;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ExUpload getInstance() {
        return UploadHolder.mgr;
    }

    private static class UploadHolder {
        private static final ExUpload mgr = new ExUpload();
    }

    /**
     * POST 字符串(JSON, UTF-8)到 url
     *
     * @param url      地址
     * @param body     请求体
     * @param callback 回调(主线程): initUpload(总字节) → onUploadProcess(已上传字节) →
     *                 onUploadSuccess(HTTP状态码, 响应) 或 onUploadError(错误码, 信息)
     */
    public void uploadStringBody(final String url, final String body, final ExUploadFileCallback callback) {
        ExThread.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The body is encoded before anything else, so the total passed to initUpload
                    // and the fixed streaming length are byte counts, not character counts. A null
                    // body is sent as an empty one.
                    byte[] data = (body == null ? "" : body).getBytes("UTF-8");
                    postInit(callback, data.length);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    // Fixed-length mode sends Content-Length up front and streams the bytes
                    // instead of buffering the whole body inside the connection.
                    conn.setFixedLengthStreamingMode(data.length);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream os = conn.getOutputStream();
                    try {
                        int offset = 0;
                        // Progress is cumulative: a 10000-byte body reports 4096, 8192 and then
                        // 10000. An empty body skips the loop and sends no progress report.
                        while (offset < data.length) {
                            int len = Math.min(BUFFER_SIZE, data.length - offset);
                            os.write(data, offset, len);
                            offset += len;
                            postProcess(callback, offset);
                        }
                        os.flush();
                    } finally {
                        os.close();
                    }
                    int code = conn.getResponseCode();
                    // Any 2xx code counts as success. Other codes read the error stream instead,
                    // because getInputStream throws for error responses.
                    boolean ok = code >= 200 && code < 300;
                    String result = read(ok ? conn.getInputStream() : conn.getErrorStream());
                    if (ok) {
                        postSuccess(callback, code, result);
                    } else {
                        // The server's response body is used as the message when there is one;
                        // otherwise the message is text such as "HTTP 500".
                        postError(callback, ExUploadFileCallback.UPLOAD_FILE_SERVER_ERROR_CODE,
                                result.length() > 0 ? result : "HTTP " + code);
                    }
                } catch (Exception e) {
                    ExLog.getInstance().e(TAG, "uploadStringBody ====> " + e.getMessage(), e);
                    // Bad URLs, connection failures and timeouts end here with the client-side
                    // error code. String.valueOf gives "null" when the exception has no message.
                    postError(callback, ExUploadFileCallback.UPLOAD_FILE_ERROR_CODE, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        // Releases the connection on every path, including failures after it was
                        // opened.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8. A null stream, which
     * getErrorStream can return, gives "". The stream is closed in every case.
     */
    private String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private void postInit(final ExUploadFileCallback callback, final long total) {
        if (callback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.initUpload(total);
            }
        });
    }

    private void postProcess(final ExUploadFileCallback callback, final long size) {
        if (callback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadProcess(size);
            }
        });
    }

    private void postSuccess(final ExUploadFileCallback callback, final int code, final String result) {
        if (callback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadSuccess(code, result);
            }
        });
    }

    private void postError(final ExUploadFileCallback callback, final int code, final String msg) {
        if (callback == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadError(code, msg);
            }
        });
    }
}
