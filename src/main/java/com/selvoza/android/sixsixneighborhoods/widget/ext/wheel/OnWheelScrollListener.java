package com.selvoza.android.sixsixneighborhoods.widget.ext.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The methods are called when the wheel view starts and stops scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
