/*
 * Error raised when a response body cannot be parsed.
 */
package com.torsano.lib.ext.volley;

/**
 * 响应解析错误
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {

    public ParseError() {
    }

    public ParseError(Throwable cause) {
        super(cause);
    }
}
