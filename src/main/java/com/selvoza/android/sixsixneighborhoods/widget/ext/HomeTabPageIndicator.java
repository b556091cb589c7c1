/*
 * A subclass of CommonTabPageIndicator that adds no behaviour; both constructors only pass their
 * arguments to the parent.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页话题模块的标签页指示器
 */
public class HomeTabPageIndicator extends CommonTabPageIndicator {

    public HomeTabPageIndicator(Context context) {
        super(context);
    }

    public HomeTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
