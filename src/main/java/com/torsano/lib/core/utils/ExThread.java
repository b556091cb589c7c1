/*
 * Singleton wrapper around one shared cached thread pool that runs submitted Runnables in the
 * background.
 */
package com.torsano.lib.core.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 *
 */
public class ExThread {

    public static final String TAG = ExThread.class.getSimpleName();
    /**
     * Static, so every caller of execute shares this one pool however it got the instance.
     */
    private static Executor executor = Executors.newCachedThreadPool();

    public static ExThread getInstance() {
        return ThreadHolder.mgr;
    }

    private static class ThreadHolder {
        private static final ExThread mgr = new ExThread();
    }

    public void execute(Runnable runnable){
        executor.execute(runnable);
    }

}
