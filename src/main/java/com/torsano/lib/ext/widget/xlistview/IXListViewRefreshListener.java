/*
 * Callback the list invokes when a refresh is requested.
 */
package com.torsano.lib.ext.widget.xlistview;

/**
 * 自定义的接口
 */

public interface IXListViewRefreshListener {

	public void onRefresh();

}
