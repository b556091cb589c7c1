/*
 * Error for a failed network connection, with or without an underlying cause.
 */
package com.torsano.lib.ext.volley;

/**
 * 网络连接错误
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {

    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
