package com.torsano.lib.ext.volley;

/**
 * 表示超时异常
 *
 */
public class TimeoutError extends VolleyError {

}
