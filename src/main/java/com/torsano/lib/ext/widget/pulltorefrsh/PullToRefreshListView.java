/*
 * Supplies a ListView with the standard list id and an empty, non-selectable header as the
 * pull-to-refresh content.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // 与原库一样列表带一个头部(条目位置从1开始)
        lv.addHeaderView(new FrameLayout(context), null, false);
        return lv;
    }
}
