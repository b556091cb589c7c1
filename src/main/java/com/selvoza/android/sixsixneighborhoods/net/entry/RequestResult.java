/*
 * Generic reply wrapper: a Result holding status and message, a typed data payload, and a service
 * code.
 */
package com.selvoza.android.sixsixneighborhoods.net.entry;

/**
 * 返回数据对象属性
 */

public class RequestResult<T> {

    public Result result;
    public T data;
    public int serviceCode;

    public static class Result {

        public int status;
        public String message = "";
    }
}
