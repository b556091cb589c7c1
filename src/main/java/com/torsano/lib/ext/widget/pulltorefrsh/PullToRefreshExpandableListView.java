/*
 * Supplies an ExpandableListView, built from the same XML attributes and given android.R.id.list,
 * as the pull-to-refresh content.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 下拉刷新的ExpandableListView (适配器通过 getRefreshableView().setAdapter 设置)
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // Passing attrs lets list attributes written on the outer tag apply to the inner list.
        ExpandableListView lv = new ExpandableListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }
}
