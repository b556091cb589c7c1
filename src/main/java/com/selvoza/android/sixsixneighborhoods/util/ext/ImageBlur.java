/*
 * Blurs a Bitmap in place through a native library loaded when the class initializes. The float
 * overload splits the work into one task per processor and runs the tasks on a shared fixed thread
 * pool in two passes: every round-1 task, then every round-2 task. Callers can check
 * isLoadFailed() first, because the native methods cannot run when loading failed.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

import android.graphics.Bitmap;

import com.torsano.lib.core.utils.ExLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Image blur Utils
 */
public class ImageBlur {

    /**
     * One task per available processor per pass, so a 4-core device gets task indexes 0 to 3 in
     * each round.
     */
    static final int EXECUTOR_THREADS = Runtime.getRuntime().availableProcessors();

    /**
     * Shared by every blurBitmap(Bitmap, float) call and never shut down, so concurrent blurs
     * queue for the same threads.
     */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(EXECUTOR_THREADS);

    //加载动态链接库是否失败标志
    private static boolean isLoadFailed = false;

    static {
        // A load failure is recorded and logged rather than thrown, so class initialization still
        // succeeds.
        try {
            System.loadLibrary("ImageBlur");
        } catch (UnsatisfiedLinkError e) {
            isLoadFailed = true;
            ExLog.getInstance().e("load jni Library " + "ImageBlur" + " failed");
        }
    }

    public static boolean isLoadFailed() {
        return isLoadFailed;
    }

    public static native void blurBitMap(Bitmap bmp, int radius);

    public static native boolean blurBitmap(Bitmap bmp, int radius, int threadCount, int threadIndex, int round);

    public static native void blurIntArray(int[] pix, int w, int h, int radius);

    /**
     * Runs one slice of one pass. It carries the thread count and its own index so the native call
     * can tell which slice is its own.
     */
    static private class NativeTask implements Callable<Boolean> {
        private final Bitmap bitmapOut;
        private final int radius;
        private final int totalCores;
        private final int coreIndex;
        private final int round;

        public NativeTask(Bitmap bitmapOut, int radius, int totalCores, int coreIndex, int round) {
            this.bitmapOut = bitmapOut;
            this.radius = radius;
            this.totalCores = totalCores;
            this.coreIndex = coreIndex;
            this.round = round;
        }

        @Override
        public Boolean call() throws Exception {
            // Calls the native step up to 10 times and stops at the first true result; if all 10
            // attempts return false, the task reports false.
            for (int i = 0; i < 10; i++) {
                if (blurBitmap(bitmapOut, radius, totalCores, coreIndex, round)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Blurs bmp in place and returns true only if every task in both passes reported success. The
     * radius is truncated, so 2.7f becomes 2.
     */
    public static boolean blurBitmap(Bitmap bmp, float radius) {
        final List<NativeTask> horizontalNativeTaskList = new ArrayList<NativeTask>(EXECUTOR_THREADS);
        final List<NativeTask> verticalNativeTaskList = new ArrayList<NativeTask>(EXECUTOR_THREADS);
        // The horizontal list gets round 1 and the vertical list gets round 2 for the same index,
        // so both passes cover the same slices.
        for (int i = 0; i < EXECUTOR_THREADS; i++) {
            horizontalNativeTaskList.add(new NativeTask(bmp, (int) radius, EXECUTOR_THREADS, i, 1));
            verticalNativeTaskList.add(new NativeTask(bmp, (int) radius, EXECUTOR_THREADS, i, 2));
        }

        try {
            // invokeAll blocks until every round-1 task has finished, so round 2 never starts
            // while round 1 is still writing to the bitmap.
            List<Future<Boolean>> results = EXECUTOR.invokeAll(horizontalNativeTaskList);
            for (Future<Boolean> booleanFuture : results) {
                // A single false stops the method before the second pass is submitted.
                if (!booleanFuture.get()) {
                    return false;
                }
            }

            results = EXECUTOR.invokeAll(verticalNativeTaskList);
            for (Future<Boolean> booleanFuture : results) {
                if (!booleanFuture.get()) {
                    return false;
                }
            }
        } catch (InterruptedException e) {
            return false;
        } catch (ExecutionException e) {
            return false;
        }

        return true;
    }
}
