package com.torsano.lib.ext.volley;

/**
 * 请求重试策略.
 */
public interface RetryPolicy {

    /**
     * 返回当前超时时间.
     */
    public int getCurrentTimeout();

    /**
     * 返回当前重试次数
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     */
    public void retry(VolleyError error) throws VolleyError;
}
