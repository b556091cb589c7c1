/*
 * VolleyError for server-side failures, optionally carrying the NetworkResponse received.
 */
package com.torsano.lib.ext.volley;

/**
 * 服务器响应错误异常(例如,HTTP状态码:4xx或者5xx)
 *
 */
public class ServerError extends VolleyError {

    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError(){
        super();
    }

}
