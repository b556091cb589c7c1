/*
 * VolleyError for out-of-memory failures, optionally wrapping the cause.
 */
package com.torsano.lib.ext.volley;

/**
 * 内存溢出错误
 *
 */
public class OOMError extends VolleyError {
    public OOMError() {}

    public OOMError(Throwable cause) {
        super(cause);
    }

}
