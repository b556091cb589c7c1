/*
 * Root of the request errors: an Exception that may carry the server's raw response.
 */
package com.torsano.lib.ext.volley;

/**
 * Volley 所有错误的基类
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {

    /** 出错时服务器的响应(无响应时为null) */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    /**
     * Only this constructor keeps a response; the others set networkResponse to null.
     */
    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
