/*
 * Callback the list invokes when more items should be loaded.
 */
package com.torsano.lib.ext.widget.xlistview;

/**
 * 自定义的接口
 */

public interface IXListViewLoadMore {

	public void onLoadMore();

}
