package com.torsano.lib.ext.volley;

/**
 * Passes a request's parsed response or error on; the Runnable overload runs a task after
 * delivery.
 */
public interface ResponseDelivery {

    /**
     * 解析 Response,在工作线程.
     *
     * @param request  Request
     * @param response 解析的结果
     */
    public void postResponse(Request<?> request, Response<?> response);

    /**
     * 解析 Response,在工作线程
     * 这个参数将被执行在主线程中,当Response分发完成时.
     */
    public void postResponse(Request<?> request, Response<?> response,
                             Runnable runnable);

    /**
     * 一个请求中,出现错误,要走解析的返回失败流程.
     */
    public void postError(Request<?> request, VolleyError error);
}
