/*
 * Forwards a Runnable to View.postOnAnimation, which runs it on the next animation frame and needs
 * API level 16.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.message.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View imageView, Runnable r) {
        imageView.postOnAnimation(r);
    }
}
