/*
 * A ViewPager that moves forward one page per interval. A main-looper Handler runs
 * mScrollRunnable, which schedules itself again after each run. startAutoScroll and stopAutoScroll
 * set mIsAutoScroll. A finger down pauses scrolling, and up or cancel resumes it only if the touch
 * caused the pause. Attaching to a window reschedules the runnable; detaching removes it but
 * leaves mIsAutoScroll unchanged.
 */
package com.selvoza.android.sixsixneighborhoods.widget.ext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager: 每隔 interval 毫秒翻到下一页, 触摸时暂停, 松开后继续
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 1500;

    /**
     * The delay in milliseconds; a change applies from the next time the runnable is scheduled.
     */
    private long mInterval = DEFAULT_INTERVAL;
    private boolean mIsCycle = true;
    private boolean mIsAutoScroll = false;
    private boolean mIsStopByTouch = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * After it is first posted, the runnable keeps rescheduling itself; it only stops when its
     * callbacks are removed.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            sendScrollMessage(mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播, 首次间隔 interval
     */
    public void startAutoScroll() {
        mIsAutoScroll = true;
        sendScrollMessage(mInterval);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public long getInterval() {
        return mInterval;
    }

    /**
     * 到最后一页后是否回到第一页
     */
    public void setCycle(boolean isCycle) {
        mIsCycle = isCycle;
    }

    public boolean isCycle() {
        return mIsCycle;
    }

    private void sendScrollMessage(long delay) {
        // Removing first keeps at most one pending runnable, so repeated start calls do not stack
        // up extra page turns.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, delay);
    }

    /**
     * 翻到下一页
     */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count;
        // With no adapter, or one page or fewer, nothing moves, but the runnable still schedules
        // its next run.
        if (adapter == null || (count = adapter.getCount()) <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // On the last page, cycling jumps to page 0 without animation. For example, with count 3
        // at index 2, next is 3, which is at least 3, so page 0 is shown. Without cycling, the
        // pager stays where it is.
        if (next >= count) {
            if (mIsCycle) {
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // Pausing only happens if auto scroll is on, so a touch never starts scrolling on a pager
        // that was never started.
        if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
            mIsStopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsStopByTouch) {
            mIsStopByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAutoScroll) {
            // Detaching removed the pending runnable, so it is posted again here if auto scroll is
            // still on.
            sendScrollMessage(mInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
