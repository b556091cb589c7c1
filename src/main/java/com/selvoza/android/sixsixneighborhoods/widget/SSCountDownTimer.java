/*
 * Wraps android.os.CountDownTimer and passes each tick to the subclass with the remaining time and
 * the percentage already elapsed. start and cancel go straight to the inner timer.
 */
package com.selvoza.android.sixsixneighborhoods.widget;

import android.os.CountDownTimer;

/**
 * <p>描述：SSCountDownTimer</p>
 * <p>用途：倒计时，onTick 同时给出已走过的百分比（0~100）<p>
 */
public abstract class SSCountDownTimer {

    public static final String TAG = SSCountDownTimer.class.getSimpleName();

    private final long mMillisInFuture;
    private final CountDownTimer mTimer;

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 回调间隔（毫秒）
     */
    public SSCountDownTimer(long millisInFuture, long countDownInterval) {
        this.mMillisInFuture = millisInFuture;
        // The inner timer sends its callbacks to this class's abstract methods.
        this.mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                SSCountDownTimer.this.onTick(millisUntilFinished, getPercent(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                SSCountDownTimer.this.onFinish();
            }
        };
    }

    /**
     * 每个间隔回调
     *
     * @param millisUntilFinished 剩余时间（毫秒）
     * @param percent             已走过的百分比
     */
    public abstract void onTick(long millisUntilFinished, int percent);

    /**
     * 倒计时结束
     */
    public abstract void onFinish();

    /**
     * Returns this so that construction and start can be chained.
     */
    public final synchronized SSCountDownTimer start() {
        mTimer.start();
        return this;
    }

    public final synchronized void cancel() {
        mTimer.cancel();
    }

    private int getPercent(long millisUntilFinished) {
        // A zero or negative total returns 100 and avoids dividing by zero.
        if (mMillisInFuture <= 0) {
            return 100;
        }
        // Integer arithmetic truncates. With a 10000 ms total and 7500 ms remaining, (2500 * 100)
        // / 10000 gives 25.
        return (int) ((mMillisInFuture - millisUntilFinished) * 100 / mMillisInFuture);
    }
}
