/*
 * Uses a ScrollView as the pull-to-refresh content and reports it ready to pull at the top when
 * unscrolled and ready to pull at the bottom when scrolled to its end.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 下拉刷新的ScrollView, 布局中的子View放进ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView sv = new ScrollView(context, attrs);
        // Giving the ScrollView an id lets the framework save and restore its scroll position.
        sv.setId(View.generateViewId());
        return sv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Pulling down only starts when the content is fully scrolled to the top.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // With no child there is nothing to scroll, so the content counts as being at its end.
        if (child == null) {
            return true;
        }
        // The end is reached when scrollY meets the child height minus the viewport: child 1000
        // and viewport 400 give 600; a child shorter than the viewport gives a negative bound,
        // which is always met.
        return sv.getScrollY() >= child.getHeight() - sv.getHeight();
    }
}
