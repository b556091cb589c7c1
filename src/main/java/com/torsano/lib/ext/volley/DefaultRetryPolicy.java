package com.torsano.lib.ext.volley;

/**
 * 默认的请求重试策略
 */
public class DefaultRetryPolicy implements RetryPolicy {

    /** 当前超时时间(毫秒) */
    private int mCurrentTimeoutMs;

    /** 当前重试次数 */
    private int mCurrentRetryCount;

    /** 最大重试次数 */
    private final int mMaxNumRetries;

    /** 超时时间的增长倍数 */
    private final float mBackoffMultiplier;

    /**
     * @param initialTimeoutMs  初始超时时间
     * @param maxNumRetries     最大重试次数
     * @param backoffMultiplier 超时时间增长倍数
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Each retry grows the timeout by timeout × multiplier; past the last retry the error is
        // thrown on.
        mCurrentRetryCount++;
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
