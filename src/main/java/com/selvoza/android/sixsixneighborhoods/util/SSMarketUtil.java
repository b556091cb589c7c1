package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.content.Context;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExFile;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExString;
import com.torsano.lib.core.utils.ExZip;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.SSMarketNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetHtmlVersion;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A single shared helper whose instance methods are synchronized on that instance, so unzipping
 * from assets and downloading a market zip on the same instance never run at once.
 */
public class SSMarketUtil {

    public static final String TAG = SSMarketUtil.class.getSimpleName();
    private static SSMarketUtil INSTANCE;

    /**
     * Folder name under the files directory and also the path prefix matched in server URLs; on a
     * '/' system MARKET_INDEX_PATH is "market/index.html".
     */
    public static final String MARKET_PATH = "market";
    /**
     * Joined to an absolute path and then followed by another separator or a path starting with
     * one, it gives doubles like files//market, which java.io.File collapses when resolving.
     */
    public static final String MARKET_ROOT = File.separator;
    public static final String MARKET_PKG_NAME = "market.zip";
    public static final String HTML_EXF = ".html";

    public static final String MARKET_INDEX_PATH = MARKET_PATH + File.separator + "index" + HTML_EXF;
    public static final String MARKET_VERSION_PATH = MARKET_PATH + File.separator + "config.json";
    public static final String MARKET_DETAIL = MARKET_PATH + File.separator + "detail" + HTML_EXF;
    public static final String MARKET_SEARCH = MARKET_PATH + File.separator + "search" + HTML_EXF;

    public static long refreshTime = -1;

    /**
     * Start time of the last update run from init; static and starting at 0, it throttles runs
     * across calls.
     */
    private static long marketUpdateTime;

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static SSMarketUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSMarketUtil();
        }
        return INSTANCE;
    }

    /**
     * When confirmTime is false a run always starts; when true, it starts only if more than
     * marketZipInterval seconds passed since the last run, e.g. an interval of 300 means 300000
     * ms.
     */
    public void init(Context context, boolean confirmTime) {
        if (!confirmTime || (System.currentTimeMillis() - marketUpdateTime > SSApplication.getInstance().getAppConfig().marketZipInterval * 1000)) {

            // Stamped before the thread starts, so a second confirmed call within the interval is
            // skipped even while the first run is still working.
            marketUpdateTime = System.currentTimeMillis();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // 同步解压压缩包
                    unZipFile2Path(context);

                    // 检测是否需要更新
                    String version = "v0";
                    // A missing file, a parse failure or an empty version leaves version at v0,
                    // and the request is made with that value.
                    try {
                        FileInputStream fin = new FileInputStream(context.getFilesDir().getAbsolutePath() + MARKET_ROOT + File.separator + MARKET_VERSION_PATH);
                        NetHtmlVersion htmlVersion = ExConvert.getInstance().getStream2Cls(fin, NetHtmlVersion.class);
                        if (htmlVersion != null && (!ExIs.getInstance().isEmpty(htmlVersion.version))) {
                            version = htmlVersion.version;
                        }
                    } catch (Exception e) {
                    }

                    // 继续更新
                    String path = downloadMarket(context, SSGenerateNet.getInstance().generateUrlByAction(SSMarketNet.getInstance().getActionH5Pkg("app/marketZip/<version>/", version)));
                    // An empty path means the download threw or came back short; the current
                    // market folder is then left as it is.
                    if (!ExIs.getInstance().isEmpty(path)) {
                        // 市场路径被普通文件占用时先删除
                        File marketDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + MARKET_PATH);
                        if (marketDir.exists() && !marketDir.isDirectory()) {
                            FileUtils.delete(marketDir);
                        }

                        // 解压新的市场
                        boolean unzipped = false;
                        try {
                            ExZip.unZipFile(path, marketDir.getAbsolutePath());
                            unzipped = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // 删除更新包
                        File file = new File(path);
                        // The downloaded zip is removed whether or not unzipping worked.
                        if (file.exists()) {
                            file.delete();
                        }

                        // 解压失败时删除解压的市场目录
                        File marketZipDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + MARKET_PATH);
                        // marketZipDir is the same folder as marketDir; removing it after a failed
                        // unzip lets the next unZipFile2Path call extract the bundled asset copy
                        // again.
                        if (!unzipped) {
                            FileUtils.delete(marketZipDir);
                        }
                    }
                    // Logged on every run; path is null when no package was downloaded.
                    ExLog.getInstance().e(TAG, "market update path:" + path);
                }
            }).start();
        }
    }

    /**
     * Extracts the bundled market.zip asset only when files/market is missing or is not a
     * directory; an existing folder is kept whatever its version.
     */
    public synchronized void unZipFile2Path(Context context) {
        File file = context.getFilesDir();
        if (file != null && file.exists()) {
            File marketDir = new File(file.getAbsolutePath() + MARKET_ROOT + File.separator + MARKET_PATH);
            if (marketDir.exists() && marketDir.isDirectory()) {
            } else {

                // 不存在 删除目标删除很重要
                if (marketDir.exists()) {
                    // A plain file here would occupy the path the asset zip is extracted into.
                    FileUtils.delete(marketDir);
                }

                // 重新解压
                try {
                    // An IOException is only printed and the method returns normally.
                    ExZip.unZipAssets(context, MARKET_PKG_NAME, file.getAbsolutePath() + File.separator + MARKET_PATH);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves the zip in the disk cache folder as the current time in ms followed by market.zip and
     * returns that path, or null on any exception or a size mismatch.
     */
    public synchronized String downloadMarket(Context context, String urlStr) {
        String dirName = ExFile.getInstance().getDiskCachePath(context);
        String newFilename = dirName + File.separator + System.currentTimeMillis() + MARKET_PKG_NAME;
        ExLog.getInstance().e(TAG, "request ====> requestUrl = " + urlStr);

        File file = new File(newFilename);
        // Clears a leftover file of the same name before writing.
        FileUtils.delete(file);
        try {
            URL url = new URL(urlStr);
            URLConnection con = url.openConnection();
            // -1 when the server sends no length; compared with the written size after the copy.
            int contentLength = con.getContentLength();
            InputStream is = con.getInputStream();
            byte[] bs = new byte[1024];
            OutputStream os = null;
            try {
                os = new FileOutputStream(newFilename);
                int len;
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
            } finally {
                // The nested finally closes the input stream even if closing the output stream
                // throws.
                try {
                    if (os != null) {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            }

            long length = file.length();
            ExLog.getInstance().e(TAG, "downloadMarket contentLength :" + contentLength + ";length :" + length);
            // Accepted when the length is unknown or equals the bytes on disk, e.g. 52000 and
            // 52000; 52000 against 40000 deletes the file and returns null.
            if (contentLength < 0 || contentLength == length) {
                return newFilename;
            } else {
                FileUtils.delete(file);
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 检测远程URL路径 并且将地址转化为 对应的file协议的地址
     */
    public static String checkRemoteUrl(Activity activity, String url) {
        if (activity != null && !ExIs.getInstance().isEmpty(url)) {
            File file = activity.getFilesDir();
            if (url.startsWith("http") && url.contains(HTML_EXF) && file != null && file.exists()) {
                try {
                    URL rUrl = new URL(url);
                    String path = rUrl.getPath();
                    if (path != null && path.startsWith(File.separator + MARKET_PATH)) {
                        File localFile = new File(file.getAbsolutePath() + MARKET_ROOT + path);
                        // index > 0 requires the path to be found after the scheme and host.
                        int index = url.indexOf(path);
                        if (localFile.exists() && index > 0) {
                            String localUrl = FILE_URL_HEAD + file.getAbsolutePath() + MARKET_ROOT + url.substring(index);
                            ExLog.getInstance().e(TAG, "checkRemoteUrl url=" + url + ";localUrl=" + localUrl);
                            url = localUrl;
                        }
                    }
                } catch (MalformedURLException e) {
                    // A malformed url is returned as given.
                    e.printStackTrace();
                }
            }
        }
        return url;
    }

    /**
     * Prefixed to an absolute path such as /data/... it yields three slashes after the colon.
     */
    public static final String FILE_URL_HEAD = "file://";

    /**
     * 检测本地URL路径
     */
    public static String checkLocalUrl(Activity activity, String url) {
        if (activity != null && !ExIs.getInstance().isEmpty(url)) {
            final File file = activity.getFilesDir();
            if (file != null && file.exists() && url.startsWith(FILE_URL_HEAD + file.getAbsolutePath() + File.separator + MARKET_PATH) && url.contains(HTML_EXF)) {
                int start = FILE_URL_HEAD.length();
                int end = url.indexOf(HTML_EXF) + HTML_EXF.length();
                final String fileName = url.substring(start, end);
                File htmlFile = new File(fileName);
                if (!htmlFile.exists()) {
                    String params = url.substring((FILE_URL_HEAD + file.getAbsolutePath()).length() + MARKET_PATH.length() + 1);
                    String localUrl = SSApplication.getInstance().mServerHostUrl + params;
                    // The missing page is fetched in the background for later calls, while this
                    // call already returns the online address.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The same cut applied to fileName, so the download url carries no
                            // query.
                            updateHtml(SSApplication.getInstance().mServerHostUrl + fileName.substring((FILE_URL_HEAD + file.getAbsolutePath()).length() + MARKET_PATH.length() + 1), fileName);
                        }
                    }).start();
                    ExLog.getInstance().e(TAG, "checkLocalUrl url=" + url + ";localUrl=" + localUrl);
                    url = localUrl;
                }
            }
        }
        return url;
    }

    /**
     * 判定 是否为二级页面 并且进行相应的跳转
     */
    public static String getGoodsUrlIfLocal(final Activity activity, String url) {
        // Detail pages are checked before search pages and the first match returns. A url holding
        // neither, or a missing files directory, comes back unchanged.
        if (activity != null && !ExIs.getInstance().isEmpty(url)) {
            if (url.contains(MARKET_DETAIL)) {
                int start = url.indexOf(MARKET_DETAIL);
                // params runs from market/detail.html to the end, query included, e.g.
                // market/detail.html?id=3.
                String params = url.substring(start);
                final File file = activity.getFilesDir();
                if (file != null && file.exists()) {
                    File indexDir = new File(file.getAbsolutePath() + MARKET_ROOT + File.separator + MARKET_DETAIL);
                    // indexDir names the detail page file itself, not a folder.
                    if (indexDir.exists()) {
                        String localUrl = FILE_URL_HEAD + file.getAbsolutePath() + MARKET_ROOT + File.separator + params;
                        // Both the local and the online address are passed with SSGenerateNet's
                        // url params through getGenerateUrl.
                        localUrl = ExString.getInstance().getGenerateUrl(localUrl, SSGenerateNet.getInstance().getGenerateUrlParams());
                        ExLog.getInstance().e(TAG, "getGoodsUrlIfLocal url=" + url + ";localUrl=" + localUrl);
                        return localUrl;
                    } else {
                        // 本地没有则在线拼接路径获取
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateHtml(SSApplication.getInstance().mServerHostUrl + File.separator + MARKET_DETAIL, file.getAbsolutePath() + MARKET_ROOT + File.separator + MARKET_DETAIL);
                            }
                        }).start();
                        // For the example this gives host/market/detail.html?id=3 before the
                        // params are added.
                        String localUrl = SSApplication.getInstance().mServerHostUrl + File.separator + params;
                        localUrl = ExString.getInstance().getGenerateUrl(localUrl, SSGenerateNet.getInstance().getGenerateUrlParams());
                        ExLog.getInstance().e(TAG, "getGoodsUrlIfLocal url=" + url + ";localUrl=" + localUrl);
                        return localUrl;
                    }
                }
            }
            // Same steps as the detail branch, for search.html.
            if (url.contains(MARKET_SEARCH)) {
                int start = url.indexOf(MARKET_SEARCH);
                String params = url.substring(start);
                final File file = activity.getFilesDir();
                if (file != null && file.exists()) {
                    File indexDir = new File(file.getAbsolutePath() + MARKET_ROOT + File.separator + MARKET_SEARCH);
                    if (indexDir.exists()) {
                        String localUrl = FILE_URL_HEAD + file.getAbsolutePath() + MARKET_ROOT + File.separator + params;
                        localUrl = ExString.getInstance().getGenerateUrl(localUrl, SSGenerateNet.getInstance().getGenerateUrlParams());
                        ExLog.getInstance().e(TAG, "getGoodsUrlIfLocal url=" + url + ";localUrl=" + localUrl);
                        return localUrl;
                    } else {
                        // 本地没有则在线拼接路径获取
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateHtml(SSApplication.getInstance().mServerHostUrl + File.separator + MARKET_SEARCH, file.getAbsolutePath() + MARKET_ROOT + File.separator + MARKET_SEARCH);
                            }
                        }).start();
                        String localUrl = SSApplication.getInstance().mServerHostUrl + File.separator + params;
                        localUrl = ExString.getInstance().getGenerateUrl(localUrl, SSGenerateNet.getInstance().getGenerateUrlParams());
                        ExLog.getInstance().e(TAG, "getGoodsUrlIfLocal url=" + url + ";localUrl=" + localUrl);
                        return localUrl;
                    }
                }
            }
        }
        return url;
    }

    /**
     * Online address of the detail page, the same one the fallback in getGoodsUrlIfLocal downloads
     * from.
     */
    public static String getGoodsDetailHtmlPath() {
        return SSApplication.getInstance().mServerHostUrl + File.separator + MARKET_DETAIL;
    }

    public static String getGoodsSearchHtmlPath() {
        return SSApplication.getInstance().mServerHostUrl + File.separator + MARKET_SEARCH;
    }

    /**
     * Downloads into a temporary file named by the current ms in the target folder, then replaces
     * path with it. Returns true only when every step ran without an exception.
     */
    public static boolean updateHtml(String downloadUrl, String path) {
        boolean result = false;
        try {
            ExLog.getInstance().e(TAG, "updateHtml downloadUrl=" + downloadUrl + ";path=" + path);
            // 去掉查询参数
            int start = downloadUrl.indexOf("?");
            // start > 0 leaves a url that begins with ? as is; host/market/detail.html?id=3
            // becomes host/market/detail.html.
            if (start > 0) {
                downloadUrl = downloadUrl.substring(0, start);
            }

            // A path with no separator makes start -1, substring throws, and the method returns
            // false.
            start = path.lastIndexOf(File.separator);
            String filePath = path.substring(0, start);

            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String tmpFileName = filePath + File.separator + System.currentTimeMillis();
            URL wUrl = new URL(downloadUrl);
            URLConnection con = wUrl.openConnection();
            InputStream is = con.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            OutputStream os = null;
            boolean done = false;
            try {
                os = new FileOutputStream(tmpFileName);
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                // Closed before done is set, so a failure while closing still removes the
                // temporary file.
                os.close();
                done = true;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } finally {
                    // Leaves no partial temporary file when the copy fails.
                    if (!done) {
                        new File(tmpFileName).delete();
                    }
                    is.close();
                }
            }
            File file = new File(path);
            File tmpFile = new File(tmpFileName);
            // The old page is deleted only after a complete download, so a failed fetch keeps the
            // previous copy.
            FileUtils.delete(file);
            tmpFile.renameTo(file);
            result=true;
        } catch (Exception e) {

        }
        return result;
    }
}
