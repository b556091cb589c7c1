/*
 * Extends the swipe-menu list so that a caller's adapter implementing SwipeBackgroundSelector can
 * choose row by row whether a row swipes and which backgrounds its menu gets. Both hooks look up
 * the adapter on each call; without a selector every row may swipe and menus keep what the adapter
 * wrapper reset them to.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuListView;
import com.torsano.lib.ext.widget.swipemenulistview.SwipeMenuView;

import java.util.ArrayList;

/**
 * 可侧滑出菜单的ListView. 适配器实现 SwipeBackgroundSelector 时, 由它决定哪行不能滑动及菜单的背景
 */
public class SwipeListView extends SwipeMenuListView {

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SwipeBackgroundSelector getBackgroundSelector() {
        // The unwrapped adapter is checked because the ListView itself only holds the menu
        // wrapper.
        ListAdapter adapter = getOriginalAdapter();
        return adapter instanceof SwipeBackgroundSelector ? (SwipeBackgroundSelector) adapter : null;
    }

    @Override
    protected boolean canSwipe(int position) {
        SwipeBackgroundSelector selector = getBackgroundSelector();
        // The position passed in is the one stored on the row, which is the index in the caller's
        // adapter.
        return selector == null || !selector.notSwipe(position);
    }

    @Override
    protected void onBindMenu(SwipeMenuView menuView, int position) {
        SwipeBackgroundSelector selector = getBackgroundSelector();
        if (selector == null) {
            return;
        }
        ArrayList<Drawable> backgrounds = selector.getBackgroundList(position);
        if (backgrounds != null) {
            // The index matches the order of menu items; null entries are skipped, so those items
            // keep the background set during reset.
            for (int i = 0; i < backgrounds.size(); i++) {
                if (backgrounds.get(i) != null) {
                    menuView.setItemBackground(i, backgrounds.get(i));
                }
            }
        }
        Drawable spacing = selector.getSpacingBackground(position);
        if (spacing != null) {
            menuView.setSpacingBackground(spacing);
        }
    }
}
