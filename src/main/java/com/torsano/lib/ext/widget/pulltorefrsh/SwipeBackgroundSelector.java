/*
 * Per-position callback for the swipe list: it supplies the backgrounds shown while swiping, the
 * spacing background, and whether an item may be swiped at all.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * 拉动的使用的帮助类,选择器. 决定哪些分类项目不能滑动,把背景和图片显示分别
 */
public interface SwipeBackgroundSelector {
    ArrayList<Drawable> getBackgroundList(int position);

    Drawable getSpacingBackground(int position);

    boolean notSwipe(int position);
}
