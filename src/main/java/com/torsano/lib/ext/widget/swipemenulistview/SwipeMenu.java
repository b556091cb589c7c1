/*
 * Holds the ordered menu items for one row together with that row's adapter view type. The adapter
 * wrapper sets the view type before giving the menu to the creator, so a creator can build
 * different menus per type.
 */
package com.torsano.lib.ext.widget.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单, 由若干菜单项组成
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems;
    private int mViewType;

    public SwipeMenu(Context context) {
        mContext = context;
        mItems = new ArrayList<SwipeMenuItem>();
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    /**
     * Returns the list that the menu itself holds, so changes to it change the menu.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public SwipeMenuItem getMenuItem(int index) {
        return mItems.get(index);
    }

    public int getViewType() {
        return mViewType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }
}
