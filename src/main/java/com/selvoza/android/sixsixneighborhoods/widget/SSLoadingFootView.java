/*
 * A list footer view that switches between three states: hidden, "load more" text without a
 * progress bar, and "loading" text with a progress bar. The constructor inflates
 * widget_loading_foot_view into this layout and starts in STATUS_NORMAL. setStatus() does nothing
 * when the state is unchanged; otherwise it updates the visibility of the view and of the progress
 * bar, and the text.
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
 * <p>描述：SSLoadingFootView</p>
 * <p>用途：列表上拉刷新<p>
 */
public class SSLoadingFootView extends RelativeLayout {

    /* 上下文对象*/
    private Context mContext;

    /* 加载文字 */
    private TextView mLoadingText;

    /* 进度条 */
    private View mProgressView;

    /* 当前状态 */
    private Status mStatus;

    /**
     * 状态
     */
    public enum Status {
        STATUS_NORMAL, /* 普通 */
        STATUS_REFRESHING, /* 加载中 */
        STATUS_MORE /* 加载更多 */
    }

    public SSLoadingFootView(Context context) {
        this(context, null);
    }

    public SSLoadingFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Passing this with attachToRoot true puts the inflated children inside this view, so
        // findViewById in init() finds them.
        LayoutInflater.from(mContext).inflate(R.layout.widget_loading_foot_view, this, true);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Runs before the views are looked up. This works only because STATUS_NORMAL merely hides
        // this view and does not touch mLoadingText or mProgressView, which are still null here.
        setStatus(Status.STATUS_NORMAL);
        mLoadingText = (TextView) findViewById(R.id.lf_tv_loading_text);
        mProgressView = findViewById(R.id.lf_v_progress_bar);
    }

    /**
     * 获取当前状态
     */
    public Status getStatus() {
        return this.mStatus;
    }

    /**
     * 设置当前状态
     */
    public void setStatus(Status status) {
        // Setting the same state again is a no-op. For example, two STATUS_MORE calls in a row set
        // the text only once.
        if (mStatus != status) {
            mStatus = status;
            switch (mStatus) {
                // 隐藏
                case STATUS_NORMAL: {
                    // GONE hides the footer and also removes the space it takes in the layout.
                    setVisibility(GONE);
                }
                break;

                // 加载更多
                case STATUS_MORE: {
                    setVisibility(VISIBLE);
                    mLoadingText.setText(R.string.loading_more);
                    // In the load-more state the text shows but the progress bar is hidden. The
                    // refreshing state below shows both.
                    mProgressView.setVisibility(GONE);
                }
                break;

                // 加载中
                case STATUS_REFRESHING: {
                    setVisibility(VISIBLE);
                    mLoadingText.setText(R.string.person_loading);
                    mProgressView.setVisibility(VISIBLE);
                }
                break;

            }
        }
    }
}
