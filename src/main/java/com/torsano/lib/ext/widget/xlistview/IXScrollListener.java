/*
 * Callback that receives the view while it is scrolling.
 */
package com.torsano.lib.ext.widget.xlistview;

import android.view.View;

/**
 * 自定义的滚动接口
 */
public interface IXScrollListener {

	public void onXScrolling(View view);

}
