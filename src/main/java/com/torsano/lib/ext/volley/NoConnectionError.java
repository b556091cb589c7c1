/*
 * Network error raised when there is no connection; it adds no fields to NetworkError.
 */
package com.torsano.lib.ext.volley;

/**
 * 表示由于缺失网络链接,而导致请求失败.
 *
 */
public class NoConnectionError extends NetworkError {

    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }

}
