/*
 * Error raised when authorization fails; it can carry the server's response.
 */
package com.torsano.lib.ext.volley;

/**
 * 授权失败错误(HTTP 401/403)
 */
@SuppressWarnings("serial")
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
