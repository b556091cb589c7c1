/*
 * Application base that only forwards onCreate to LitePalApplication, adding nothing.
 */
package com.torsano.lib.core;

import org.litepal.LitePalApplication;

/**
 * 项目所有app的swapper类
 *
 */
public class ExApplication extends LitePalApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
