/*
 * Chooses a dated splash image for launch and holds it in memory until the splash is done.
 * initSplashScreen rebuilds the choice from a config list cached in app-private storage and an
 * image already in the image loader's disk cache. getSplashScreen then fetches a fresh list once,
 * saves it for the next launch and may swap in its first entry's image. The splash screen reads
 * isFinished, getSplashBitmap and getSplashDuration, calls setLoaded once shown, and finishSelf
 * prefetches the other entries' images to disk before clearing all state on the one shared
 * instance.
 */
package com.selvoza.android.sixsixneighborhoods.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.torsano.lib.core.utils.ExConvert;
import com.torsano.lib.core.utils.ExIs;
import com.torsano.lib.core.utils.ExLog;
import com.torsano.lib.core.utils.ExNet;
import com.torsano.lib.core.utils.ExVolley;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.VolleyError;
import com.torsano.lib.ext.volley.request.StringRequest;
import com.google.gson.Gson;
import com.selvoza.android.sixsixneighborhoods.core.SSApplication;
import com.selvoza.android.sixsixneighborhoods.net.SSGenerateNet;
import com.selvoza.android.sixsixneighborhoods.net.entry.NetSplashScreen;
import com.selvoza.android.sixsixneighborhoods.net.entry.RequestResult;
import com.selvoza.android.sixsixneighborhoods.util.ext.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class SSSplashUtil {
    public static final String TAG = SSSplashUtil.class.getSimpleName();
    public static final String SPLASH_CONFIG_FILENAME = "splash_config.cache";
    private static SSSplashUtil INSTANCE;

    /**
     * Entries from the last network reply that were not picked for display; loadAllImage walks
     * them to fill the disk cache, and release empties the list.
     */
    private ArrayList<NetSplashScreen> mSplashScreens = new ArrayList<>();
    private NetSplashScreen mSplashScreen = null;
    private Bitmap mSplashBitmap = null;
    /**
     * Limits getSplashScreen to one request per initSplashScreen: it starts true, so no request
     * goes out before initSplashScreen sets it false, and the first request sets it back.
     */
    private boolean isDuplicate = true;
    /**
     * Set by setLoaded once the splash has been shown; after that a late network image is recycled
     * instead of replacing mSplashBitmap.
     */
    private boolean isLoaded;

    /**
     * Images skip the memory cache but are written to disk, which is where initSplashScreen looks
     * for them on the next launch.
     */
    private DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .delayBeforeLoading(0)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(false)
            .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
            .displayer(new SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    public static SSSplashUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SSSplashUtil();
        }
        return INSTANCE;
    }

    /**
     * An expired entry fails here even after its image was loaded, because the time window is
     * checked on every call.
     */
    public synchronized boolean isFinished() {
        boolean bitmapValid = (mSplashBitmap != null && !mSplashBitmap.isRecycled());
        return mSplashScreen != null && bitmapValid && isInTime(mSplashScreen.startDate, mSplashScreen.endDate);
    }

    /**
     * Both bounds are exclusive, and a start that converts to zero or less always fails; e.g. with
     * start 1000 and end 5000 ms, now 3000 passes while 1000 or 5000 does not.
     */
    private boolean isInTime(String startUtc, String endUtc) {
        long curTime = System.currentTimeMillis();
        long start = SSExtUtil.getInstance().getMillisByUtc(startUtc);
        return start > 0L && curTime > start && curTime < SSExtUtil.getInstance().getMillisByUtc(endUtc);
    }

    public Bitmap getSplashBitmap() {
        return this.mSplashBitmap;
    }

    public int getSplashDuration() {
        // duration is in seconds and is turned into milliseconds, e.g. 3 gives 3000; with no entry
        // chosen the splash lasts 1000 ms.
        return this.mSplashScreen != null ? this.mSplashScreen.duration * 1000 : 1000;
    }

    public void setLoaded() {
        this.isLoaded = true;
    }

    /**
     * Must run before getSplashScreen: it clears the loaded flag, re-enables the one network fetch
     * and drops any earlier choice and its bitmap.
     */
    public void initSplashScreen(Activity activity) {
        isLoaded = false;
        isDuplicate = false;
        release();
        List<NetSplashScreen> splashScreens = null;
        try {
            // A missing or unreadable cache lands in the catch below and is only logged, so
            // nothing is chosen and isFinished stays false.
            FileInputStream fis = activity.openFileInput(SPLASH_CONFIG_FILENAME);
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            String data = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();
            splashScreens = ExConvert.getInstance().getString2List(data, NetSplashScreen.class);
        } catch (Exception e) {
            ExLog.getInstance().e(TAG, e);
        }
        if (splashScreens != null && !splashScreens.isEmpty()) {
            // Every in-time entry replaces the previous choice, so the last one in list order
            // wins; e.g. with A and B both in time and B's image not on disk, the choice is B with
            // no bitmap, and isFinished is false.
            for (NetSplashScreen splashScreen : splashScreens) {
                if (isInTime(splashScreen.startDate, splashScreen.endDate)) {
                    mSplashScreen = splashScreen;
                    Bitmap previous = mSplashBitmap;
                    mSplashBitmap = null;
                    if (previous != null && !previous.isRecycled()) {
                        previous.recycle();
                    }
                    // Looked up under the same URL that loadImage and loadAllImage fetch, so only
                    // an image already downloaded on an earlier run is found.
                    File file = SSImageUtil.getInstance().getImageLoader().getDiskCache().get(SSImageUtil.getInstance().getUrl(mSplashScreen.image));
                    if (file != null && file.exists()) {
                       mSplashBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Stores the JSON list in the form initSplashScreen parses back; write errors are only
     * printed.
     */
    private void saveSplashScreen(String data) {
        File file = new File(SSApplication.getContext().getFilesDir() + File.separator + SPLASH_CONFIG_FILENAME);
        if (file.exists()) {
            FileUtils.delete(file);
        }
        try {
            FileOutputStream fos = SSApplication.getContext().openFileOutput(SPLASH_CONFIG_FILENAME, Context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on a connection that NetUtil does not report as 2G; the request is asynchronous
     * and its reply updates the shared fields later.
     */
    public synchronized void getSplashScreen() {
        if (!isDuplicate) {
            isDuplicate = true;
            if (ExNet.getInstance().isConnected(SSApplication.getContext())
                    && !NetUtil.getNetType(SSApplication.getContext()).equals("2G")) {
                String requestUrl = SSGenerateNet.getInstance().generateParamExtUrl("app/splashScreen/");
                ExLog.getInstance().e(TAG + " ====> getSplashScreen requestUrl = " + requestUrl);
                // method 0 = GET
                StringRequest request = new StringRequest(
                        0, requestUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                ExLog.getInstance().e(TAG + " ====> getAppConfigForNet onResponse response = " + response);
                                if (!ExIs.getInstance().isEmpty(response)) {
                                    RequestResult<?> net = ExConvert.getInstance().getString2Cls(response, RequestResult.class);
                                    // Only a reply with status 1 is used; data is turned back into
                                    // JSON so it can be parsed as a list and saved in that same
                                    // form.
                                    if (net != null && net.result.status == 1) {
                                        String data = new Gson().toJson(net.data);
                                        List<NetSplashScreen> splashScreens = ExConvert.getInstance().getString2List(data, NetSplashScreen.class);
                                        if (!ExIs.getInstance().isEmpty(splashScreens)) {
                                            // Only the first entry is a candidate for this launch:
                                            // if in time it is taken out and its image loaded, and
                                            // the rest are kept for prefetching. The saved string
                                            // was built before that removal, so the cache keeps
                                            // every entry.
                                            NetSplashScreen splashScreen = splashScreens.get(0);
                                            if (isInTime(splashScreen.startDate, splashScreen.endDate)) {
                                                splashScreens.remove(0);
                                                loadImage(splashScreen);
                                            }
                                            mSplashScreens.addAll(splashScreens);
                                            saveSplashScreen(data);
                                        }
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ExLog.getInstance().e(TAG + " ====> getAppConfigForNet onErrorResponse error = " + error.getMessage());
                    }
                });
                ExVolley.getInstance(SSApplication.getContext()).add(request);
            }
        }
    }

    /**
     * Downloads one entry's image; on success it replaces the current entry and bitmap unless
     * setLoaded was already called, in which case the new bitmap is recycled. Failure or
     * cancellation leaves the current choice as it is.
     */
    private void loadImage(final NetSplashScreen splashScreen) {
        ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (!isLoaded) {
                    Bitmap previous = mSplashBitmap;
                    mSplashBitmap = null;
                    if (previous != null && !previous.isRecycled()) {
                        previous.recycle();
                    }
                    mSplashScreen = splashScreen;
                    mSplashBitmap = loadedImage;
                } else {
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        loadedImage.recycle();
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
        SSImageUtil.getInstance().getImageLoader().loadImage(SSImageUtil.getInstance().getUrl(splashScreen.image), mImageOptions, loadingListener);
    }

    /**
     * Fetches the images only so that the disk-caching options store them for later launches; each
     * decoded bitmap is recycled at once since none is shown.
     */
    private void loadAllImage() {
        if (!mSplashScreens.isEmpty()) {
            ImageLoadingListener loadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null && !loadedImage.isRecycled()) {
                        loadedImage.recycle();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            };
            for (NetSplashScreen splashScreen : mSplashScreens) {
                SSImageUtil.getInstance().getImageLoader().loadImage(SSImageUtil.getInstance().getUrl(splashScreen.image), mImageOptions, loadingListener);
            }
        }
    }

    /**
     * The field is cleared before recycling, so nothing reading mSplashBitmap afterwards gets a
     * recycled bitmap; an empty state is fine.
     */
    private void release() {
        Bitmap bitmap = mSplashBitmap;
        mSplashBitmap = null;
        mSplashScreen = null;
        mSplashScreens.clear();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Prefetching must come first, because release empties the mSplashScreens list that
     * loadAllImage walks.
     */
    public void finishSelf() {
        loadAllImage();
        release();
    }
}
