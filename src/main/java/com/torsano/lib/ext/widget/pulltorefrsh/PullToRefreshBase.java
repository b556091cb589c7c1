/*
 * Places a subclass-built content view in a vertical LinearLayout between a header loading row and
 * a footer loading row, both of which start at zero height, and turns vertical drags at the
 * content's edge into a growing row. onInterceptTouchEvent records the down point and claims the
 * gesture once a vertical move passes the touch slop at an edge the subclass reports ready and the
 * mode allows. onTouchEvent then sizes the chosen row to half the drag and switches between
 * pulling and release states at 60dp. Releasing past that height with a listener set keeps the row
 * at refresh height and calls the listener; the caller then calls onRefreshComplete to collapse
 * it.
 */
package com.torsano.lib.ext.widget.pulltorefrsh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的基类. 头部和尾部各有一个加载布局, 拉动时展开, 松开超过刷新高度时开始刷新.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 可拉动的方向
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * The header row is used by PULL_FROM_START and BOTH, and the footer row by PULL_FROM_END
         * and BOTH, so DISABLED allows neither direction.
         */
        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * 头部下拉和尾部上拉各自回调
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The drag distance is divided by this to get the row height, so a 300px finger move opens the
     * row by 150px.
     */
    private static final float FRICTION = 2.0f;

    /**
     * RELEASE means the row is pulled past mRefreshSize, so lifting the finger starts a refresh;
     * PULLING means it is still short of that height.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    /** 当前拉动(或刷新)的方向: PULL_FROM_START 或 PULL_FROM_END */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    private OnRefreshListener2<T> mOnRefreshListener;

    private int mTouchSlop;
    /**
     * 60dp converted to pixels, used both as the release threshold and as the row height held
     * while refreshing; at density 2 this is 120px, reached by a 240px drag.
     */
    private int mRefreshSize;
    /**
     * Set on ACTION_DOWN; every later offset is measured from this point, not from the previous
     * move.
     */
    private float mInitialX, mInitialY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Because of the 2x friction, the finger must travel twice this distance before a refresh
        // can trigger.
        mRefreshSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // This runs inside the base constructor, before subclass field initializers and
        // constructor bodies run, so implementations must not depend on their own fields.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // super.addView is needed here because the overridden addView forwards into the content
        // view, and mRefreshableView would be null or wrong for these three children; the
        // resulting order is header at index 0, content wrapper at 1 and footer at 2.
        super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Height 0 with weight 1 gives the wrapper all the space left over, so when the header or
        // footer grows the content shrinks instead of being pushed off screen.
        super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * 子类创建可刷新的View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 是否已拉到顶部, 可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 是否已拉到底部, 可以上拉
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 布局文件中的子View加到可刷新的View中(ScrollView的内容)
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children declared inside this view in XML end up inside the content view; a content view
        // that is not a ViewGroup makes any such child throw.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public final Mode getMode() {
        return mMode;
    }

    /**
     * A null mode falls back to PULL_FROM_START; both rows collapse unless a refresh is running,
     * so a visible refreshing row is kept.
     */
    public final void setMode(Mode mode) {
        if (mode == null) {
            mode = Mode.PULL_FROM_START;
        }
        mMode = mode;
        if (mState != STATE_REFRESHING) {
            setLoadingHeight(mHeaderLayout, 0);
            setLoadingHeight(mFooterLayout, 0);
        }
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 显示头部的刷新状态, 不回调监听 (调用者自己去加载数据)
     */
    public final void setAutoRefreshing() {
        // The header row is always used, and false is passed so the listener is not called; the
        // caller still has to call onRefreshComplete afterwards.
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return;
        }
        mCurrentMode = Mode.PULL_FROM_START;
        setRefreshingInternal(false);
    }

    /**
     * 刷新结束, 收起头部/尾部
     */
    public final void onRefreshComplete() {
        // Both rows are reset and collapsed no matter which one was active; this method is also
        // used when a drag is released short of the threshold.
        mIsBeingDragged = false;
        mState = STATE_RESET;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        setLoadingHeight(mHeaderLayout, 0);
        setLoadingHeight(mFooterLayout, 0);
    }

    private void setRefreshingInternal(boolean notify) {
        mState = STATE_REFRESHING;
        // The row is picked from mCurrentMode, which setAutoRefreshing or the last claimed drag
        // set.
        LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        layout.refreshing();
        setLoadingHeight(layout, mRefreshSize);
        if (notify && mOnRefreshListener != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * The layout params are written only when the height changes, which avoids a relayout for
     * moves that give the same height; a view without params is left alone.
     */
    private void setLoadingHeight(View layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        // Masking out the pointer index bits lets multi-touch actions match the plain constants.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // The end of a gesture clears the drag flag so that the next gesture starts undecided.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every further move is taken from the content so it does not
        // scroll at the same time.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // No new drag can start while a refresh is showing.
                if (isRefreshing()) {
                    return false;
                }
                float dy = ev.getY() - mInitialY;
                float dx = ev.getX() - mInitialX;
                // The move must pass the slop and be more vertical than horizontal: with a slop of
                // 8, dy=20 and dx=5 claim the gesture, while dy=20 and dx=25 do not.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // A positive dy is a downward drag and uses the header, but only if the
                    // content is at its top.
                    if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mIsBeingDragged = true;
                    } else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mIsBeingDragged = true;
                    }
                }
                break;
        }
        // Returning true from the move that starts the drag sends the rest of the gesture to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches are not handled here, so a second refresh cannot start.
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                return mIsBeingDragged;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    float dy = ev.getY() - mInitialY;
                    // The pull height is computed from the total offset since down, not
                    // incrementally.
                    int pull = (int) (Math.abs(dy) / FRICTION);
                    // Dragging back past the start point holds the row at 0 instead of opening the
                    // opposite row: a header drag with dy=-30 gives 0.
                    if ((mCurrentMode == Mode.PULL_FROM_START && dy < 0)
                            || (mCurrentMode == Mode.PULL_FROM_END && dy > 0)) {
                        pull = 0;
                    }
                    LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
                    setLoadingHeight(layout, pull);
                    // With mRefreshSize 120, dy=250 gives a pull of 125, which switches to the
                    // release state; dy=230 gives 115 and stays in the pulling state.
                    if (pull >= mRefreshSize) {
                        mState = STATE_RELEASE;
                        layout.releaseToRefresh();
                    } else {
                        mState = STATE_PULLING;
                        layout.pullToRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Without a listener the row collapses instead of entering the refreshing
                    // state, since nothing would be told to load.
                    if (mState == STATE_RELEASE && mOnRefreshListener != null) {
                        setRefreshingInternal(true);
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 头部/尾部的加载布局: 进度圈加一行提示
     */
    static class LoadingLayout extends LinearLayout {
        /**
         * Only the pull prompt depends on this flag; the release and refreshing texts are the same
         * for both rows.
         */
        private final boolean mHeader;
        private final ProgressBar mProgress;
        private final TextView mText;

        LoadingLayout(Context context, boolean header) {
            super(context);
            mHeader = header;
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            // A small indeterminate spinner that is shown only in the refreshing state.
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setIndeterminate(true);
            addView(mProgress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mText = new TextView(context);
            mText.setTextColor(Color.DKGRAY);
            // setPadding takes pixels, so this gap is not scaled for screen density.
            mText.setPadding(16, 0, 0, 0);
            addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The row starts in the pull state: spinner hidden and the direction-specific prompt
            // shown.
            reset();
        }

        /**
         * There is no separate idle look; resetting is the same as showing the pull prompt.
         */
        void reset() {
            pullToRefresh();
        }

        void pullToRefresh() {
            mProgress.setVisibility(View.GONE);
            mText.setText(mHeader ? "下拉刷新…" : "上拉加载更多…");
        }

        void releaseToRefresh() {
            mProgress.setVisibility(View.GONE);
            mText.setText("放开以刷新…");
        }

        void refreshing() {
            mProgress.setVisibility(View.VISIBLE);
            mText.setText("正在载入…");
        }
    }
}
