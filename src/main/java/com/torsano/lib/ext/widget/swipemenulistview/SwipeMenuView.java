/*
 * Builds a horizontal row of tappable views from a SwipeMenu's items and forwards each tap to the
 * owning SwipeMenuListView with the tapped item's index. For each item the constructor may first
 * add a spacing view, then a TextView whose id is the item's index. The two kinds of view are kept
 * in separate lists so that per-row background overrides and resetBackgrounds can reach them
 * later. Every background goes through setBg, which gives each view its own drawable instance.
 */
package com.torsano.lib.ext.widget.swipemenulistview;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单的视图: 菜单项横向排列, 点击时回调所在列表
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private SwipeMenuListView mListView;
    private SwipeMenu mMenu;
    /**
     * Row position stored by the caller through setPosition and handed back by getPosition;
     * nothing else in this class reads it.
     */
    private int mPosition;
    /**
     * One TextView per menu item, in menu order, so index i here is item i of the menu.
     */
    private List<TextView> mItemViews = new ArrayList<TextView>();
    /**
     * Only items with a spacing above 0 get a view here, so these indexes do not line up with item
     * indexes.
     */
    private List<View> mSpacingViews = new ArrayList<View>();

    public SwipeMenuView(SwipeMenu menu, SwipeMenuListView listView) {
        super(menu.getContext());
        mListView = listView;
        mMenu = menu;
        setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            if (item.getSpacing() > 0) {
                View spacing = new View(getContext());
                setBg(spacing, item.getSpacingBackgrount());
                addView(spacing, new LinearLayout.LayoutParams(item.getSpacing(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mSpacingViews.add(spacing);
            }
            TextView tv = new TextView(getContext());
            // The id is the item's position (0, 1, 2, …) rather than a resource id; onClick passes
            // it on as the item index.
            tv.setId(i);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            // A size of 0 or below keeps the TextView's default text size.
            if (item.getTitleSize() > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            tv.setTextColor(item.getTitleColor());
            setBg(tv, item.getBackground());
            tv.setOnClickListener(this);
            addView(tv, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            mItemViews.add(tv);
        }
    }

    private static void setBg(View view, Drawable drawable) {
        if (drawable != null) {
            // Copying through the constant state and mutating keeps a change to one row's
            // background from altering the drawable shared by other rows; drawables without a
            // constant state are used as is, and a null drawable leaves the current background in
            // place.
            Drawable.ConstantState state = drawable.getConstantState();
            view.setBackground(state != null ? state.newDrawable().mutate() : drawable);
        }
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * 按该行设置第 index 个菜单项的背景
     */
    public void setItemBackground(int index, Drawable drawable) {
        // Indexes at or past the item count are ignored.
        if (index < mItemViews.size()) {
            setBg(mItemViews.get(index), drawable);
        }
    }

    /**
     * 按该行设置分隔条的背景
     */
    public void setSpacingBackground(Drawable drawable) {
        for (View v : mSpacingViews) {
            setBg(v, drawable);
        }
    }

    /**
     * 恢复菜单创建时的背景
     */
    void resetBackgrounds() {
        // The counter s advances only for items with a spacing, so each spacing view is matched to
        // the item that created it; with spacings 0, 8, 8, items 1 and 2 map to spacing views 0
        // and 1.
        List<SwipeMenuItem> items = mMenu.getMenuItems();
        int s = 0;
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            if (item.getSpacing() > 0 && s < mSpacingViews.size()) {
                View spacing = mSpacingViews.get(s++);
                // Clearing first is needed because setBg does nothing for a null drawable, so an
                // item created without a background would otherwise keep an override from
                // setSpacingBackground or setItemBackground.
                spacing.setBackground(null);
                setBg(spacing, item.getSpacingBackgrount());
            }
            mItemViews.get(i).setBackground(null);
            setBg(mItemViews.get(i), item.getBackground());
        }
    }

    @Override
    public void onClick(View v) {
        // The id is the item index given in the constructor.
        mListView.onMenuItemClick(this, v.getId());
    }
}
