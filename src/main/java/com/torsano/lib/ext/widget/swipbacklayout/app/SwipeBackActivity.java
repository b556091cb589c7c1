/*
 * Closes the activity on a rightward swipe that starts within 20dp of the left edge.
 * dispatchTouchEvent watches every touch before the views do: down arms tracking near the edge,
 * and up checks the distance; events are still passed on during the gesture, and only a qualifying
 * up is consumed.
 */
package com.torsano.lib.ext.widget.swipbacklayout.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 可右滑返回的Activity: 从左边缘向右滑过屏幕宽度的三分之一时关闭页面
 */
public class SwipeBackActivity extends FragmentActivity {

    private static final int EDGE_SIZE_DIP = 20;

    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private float mDownX, mDownY;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // The edge zone is in dp, so at density 3 a down must land within 60px of the
                    // left side.
                    mTracking = mDownX < EDGE_SIZE_DIP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTracking) {
                        mTracking = false;
                        float dx = ev.getX() - mDownX;
                        int width = getWindow().getDecorView().getWidth();
                        // The horizontal move must exceed a third of the window width and be
                        // larger than the vertical move: on a 1080px window, dx must be above 360.
                        if (dx > width / 3f && dx > Math.abs(ev.getY() - mDownY)) {
                            finish();
                            // Returning true keeps the final up from reaching the views, which
                            // received the earlier down and moves.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture must never finish the activity on a later up.
                    mTracking = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
