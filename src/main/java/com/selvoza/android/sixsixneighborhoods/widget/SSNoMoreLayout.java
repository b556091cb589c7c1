/*
 * Compound view that inflates a "no more" layout into itself and toggles that layout's root
 * container. Both constructors inflate the layout before init() looks up the views, so show() and
 * hide() work on the inflated container.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvoza.android.sixsixneighborhoods.R;

/**
 * 没有更多布局
 * 
 * @see RelativeLayout
 * 
 */
public class SSNoMoreLayout extends RelativeLayout {

	/** TAG => SSNoMoreLayout **/
	public static final String TAG = SSNoMoreLayout.class.getSimpleName();

	private Context mContext;
	private RelativeLayout mRlMain;
	private TextView mTvNoMore;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public SSNoMoreLayout(Context context) {
		super(context);
		mContext = context;
		// Attaching to this RelativeLayout makes the inflated views its children, which lets
		// init() find them with findViewById.
		LayoutInflater.from(mContext).inflate(R.layout.widget_no_more_layout, this, true);
		init();
	}

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public SSNoMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.widget_no_more_layout, this, true);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mRlMain = (RelativeLayout) findViewById(R.id.wnml_rl_main);
		mTvNoMore = (TextView) findViewById(R.id.wnml_tv_no_more);
	}

	/**
	 * 显示
	 */
	public void show() {
		mRlMain.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏
	 */
	public void hide() {
		// GONE also removes the container from layout, so it takes no space.
		mRlMain.setVisibility(View.GONE);
	}
}
