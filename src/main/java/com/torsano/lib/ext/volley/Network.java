package com.torsano.lib.ext.volley;

/**
 * 一个同步的接口,去执行不同类型的请求.对于任何一个请求,它的实现,网络层的实现需要分别进行解析结果,来进行相应的处理.
 * (不同协议,请求都是不同的)
 */
public interface Network {
    /**
     * 执行服务器请求.
     *
     * @param request 已经构造好的请求
     *
     * @return 一个包含服务终端返回的相关信息的响应数据.
     *
     * @throws VolleyError 请求时,请求出现异常.错误具体信息,可以查看VolleyError.
     */
    public NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
