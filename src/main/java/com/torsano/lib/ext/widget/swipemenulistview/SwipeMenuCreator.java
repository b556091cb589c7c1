/*
 * Fills an empty menu once for each newly built row.
 */
package com.torsano.lib.ext.widget.swipemenulistview;

/**
 * 创建每一行的侧滑菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
