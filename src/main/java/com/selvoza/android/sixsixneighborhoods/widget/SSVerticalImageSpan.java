/*
 * A thin subclass of VerticalImageSpan that passes its context, bitmap and vertical alignment to
 * the parent constructor and adds no behaviour.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.selvoza.android.sixsixneighborhoods.widget.ext.VerticalImageSpan;

/**
 * 图片与文字竖直居中对齐的ImageSpan (图片为位图)
 */
public class SSVerticalImageSpan extends VerticalImageSpan {

    public SSVerticalImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }
}
