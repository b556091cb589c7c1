/*
 * Adds list-specific behavior to the pull-to-refresh base for an AbsListView. It forwards adapter
 * and listener setters to the wrapped list and places an empty view in the list's wrapper. It also
 * decides from the list's scroll position when a pull may start at the top or at the end.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 列表类(AbsListView)的下拉刷新基类
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) getRefreshableView()).setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * 空视图放进列表的外层, 列表为空时显示
     */
    public final void setEmptyView(View newEmptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        // Only an old empty view still inside the wrapper is removed; one that has been moved
        // elsewhere is left alone.
        if (mEmptyView != null && mEmptyView != newEmptyView && mEmptyView.getParent() == wrapper) {
            wrapper.removeView(mEmptyView);
        }
        if (newEmptyView != null) {
            // Made clickable, so touches on the empty view are consumed by it.
            newEmptyView.setClickable(true);
            ViewParent parent = newEmptyView.getParent();
            // A view already in the wrapper keeps its place. Otherwise it is detached from its old
            // parent, since a view can have only one parent, and re-added with its own width and
            // height, or MATCH_PARENT for both if it has no params.
            if (parent != wrapper) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(newEmptyView);
                }
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                ViewGroup.LayoutParams lp = newEmptyView.getLayoutParams();
                if (lp != null) {
                    width = lp.width;
                    height = lp.height;
                }
                wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(width, height));
            }
        }
        // The list then shows or hides the empty view as its adapter empties or fills.
        getRefreshableView().setEmptyView(newEmptyView);
        mEmptyView = newEmptyView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        // An empty or missing adapter allows pulling in both directions.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Ready only when position 0 is visible and its top edge is not above the top padding,
        // that is, not scrolled at all; having no child yet also counts as ready.
        if (view.getFirstVisiblePosition() <= 0) {
            View first = view.getChildAt(0);
            return first == null || first.getTop() >= view.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        Adapter adapter = view.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastIndex = view.getCount() - 1;
        int lastVisible = view.getLastVisiblePosition();
        // Accepts the last or second-to-last item as the last visible one; for example, with 20
        // items a last visible position of 18 or 19 passes. That visible child must then end at or
        // above the bottom padding edge.
        if (lastVisible >= lastIndex - 1) {
            View last = view.getChildAt(lastVisible - view.getFirstVisiblePosition());
            return last == null || last.getBottom() <= view.getHeight() - view.getPaddingBottom();
        }
        return false;
    }
}
