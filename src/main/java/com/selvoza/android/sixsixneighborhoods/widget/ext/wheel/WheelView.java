/*
 * Extends the library's WheelView with pass-through constructors only. Drawing and touch handling
 * stay in the parent.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 本包监听接口所用的滚轮视图, 绘制与触摸同 com.torsano.lib.ext.widget.wheel.WheelView
 */
public class WheelView extends com.torsano.lib.ext.widget.wheel.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
