/*
 * A GridView that measures itself tall enough for every row, so a parent scroll container shows
 * the whole grid instead of a scrolling window.
 */
package com.torsano.lib.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部展开的GridView (放在ListView/ScrollView中时显示所有行, 自身不滚动)
 */
public class SeeGridView extends GridView {

    public SeeGridView(Context context) {
        super(context);
    }

    public SeeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec keeps its mode in the top two bits, so the size is shifted right by two
        // to fit the remaining bits; AT_MOST with this huge size lets GridView add up the height
        // of all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
