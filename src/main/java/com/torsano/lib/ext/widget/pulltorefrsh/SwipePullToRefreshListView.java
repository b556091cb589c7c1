/*
 * Combines pull-to-refresh with a SwipeListView as its content and forwards menu setup to that
 * list.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuCreator;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuListView;

/**
 * 下拉刷新加侧滑菜单的列表
 */
public class SwipePullToRefreshListView extends PullToRefreshAdapterViewBase<SwipeListView> {

    public SwipePullToRefreshListView(Context context) {
        super(context);
    }

    public SwipePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeListView lv = new SwipeListView(context, attrs);
        lv.setId(android.R.id.list);
        // 与原库一样列表带一个头部(条目位置从1开始)
        lv.addHeaderView(new FrameLayout(context), null, false);
        return lv;
    }

    /**
     * Call this before setting the adapter, because the list hands its current creator to the
     * adapter wrapper only when setAdapter runs.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        getRefreshableView().setMenuCreator(menuCreator);
    }

    public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        getRefreshableView().setOnMenuItemClickListener(listener);
    }
}
