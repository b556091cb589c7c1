/*
 * ScrollView that reports its scroll offset while being touched, and keeps reporting it after the
 * finger lifts until scrolling stops. The finger lift schedules a handler poll that re-reads
 * getScrollY until two reads match, then signals the idle state. lastScrollY is shared between the
 * touch path and the handler.
 */
package com.torsano.lib.ext.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可监听滚动及滚动停止的ScrollView
 */
public class SSScrollView extends ScrollView {

    /**
     * Last offset seen, by either the touch path or the poll; the handler compares against it to
     * detect the stop.
     */
    private int lastScrollY;
    private OnScrollListener onScrollListener;

    public SSScrollView(Context context) {
        super(context, null);
    }

    public SSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SSScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Every touch event reports the current offset and stores it as the baseline for the
            // later poll.
            onScrollListener.onScroll(lastScrollY = getScrollY());
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The first poll runs 100 ms after the finger lifts, giving a fling time to move.
                handler.sendMessageDelayed(handler.obtainMessage(), 100);
                break;
        }
        return super.onTouchEvent(ev);
    }

    // 手指抬起后轮询滚动位置，直到位置不再变化
    private Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            int scrollY = SSScrollView.this.getScrollY();
            boolean stopped = lastScrollY == scrollY;
            if(lastScrollY != scrollY){
                lastScrollY = scrollY;
                // Each change schedules another poll in 20 ms. For example, reads of 620, 800 and
                // 800 stop on the second 800 and report idle at 800.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
            }
            // onScroll is reported on every poll; the idle state only once polling stops.
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
                if(stopped){
                    onScrollListener.onScrollStateChanged(scrollY, OnScrollListener.SCROLL_STATE_IDLE);
                }
            }
        };
    };
    /**
     * Callback for SSScrollView. onScroll gets every reported offset; onScrollStateChanged is
     * called with SCROLL_STATE_IDLE once movement stops.
     */
    public interface OnScrollListener{
        /** 当不滚动时 */
        public static final int SCROLL_STATE_IDLE = 0;

        public void onScroll(int scrollY);
        public void onScrollStateChanged(int scrollY,int scrollState);
    }
}
