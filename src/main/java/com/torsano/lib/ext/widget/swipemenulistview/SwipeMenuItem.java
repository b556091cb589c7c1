/*
 * Plain settings holder for one menu button: id, title with color and size, background, width, and
 * a left separator with its own background. No value is checked; unset ints stay 0 and unset
 * references stay null.
 */
package com.torsano.lib.ext.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项. spacing 为该项左侧分隔条的宽度(像素), spacingBackgrount 为分隔条的背景
 */
public class SwipeMenuItem {

    /**
     * Kept as given; duplicate ids are not rejected.
     */
    private int id;
    private Context mContext;
    private String title;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;
    private int spacing;
    private Drawable spacingBackgrount;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public Drawable getSpacingBackgrount() {
        return spacingBackgrount;
    }

    public void setSpacingBackgrount(Drawable spacingBackgrount) {
        this.spacingBackgrount = spacingBackgrount;
    }
}
