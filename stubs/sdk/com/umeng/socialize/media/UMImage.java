// Stand-in for com.umeng.socialize.media.UMImage (Umeng social share SDK): the image of a share,
// an image URL or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;
    private final int mResId;

    public UMImage(Context context, String url) {
        mUrl = url;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mUrl = null;
        mResId = resId;
    }

    public String toUrl() {
        return mUrl;
    }

    public int getResId() {
        return mResId;
    }
}
