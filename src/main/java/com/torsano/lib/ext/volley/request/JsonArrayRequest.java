/*
 * GET request whose response body is decoded with the charset from its headers and parsed into a
 * JSONArray. The cache entry is built from the same headers. Decoding or JSON failures come back
 * as a ParseError response rather than being thrown.
 */
package com.torsano.lib.ext.volley.request;

import com.torsano.lib.ext.volley.NetworkResponse;
import com.torsano.lib.ext.volley.ParseError;
import com.torsano.lib.ext.volley.Response;
import com.torsano.lib.ext.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 返回一个 JSON Array的Request
 *
 *  请求失败有很多种，Volley 将各种失败分为：
 *     1. TimeoutError                 网络连接超时.
 *     2. AuthFailureError             授权失败
 *     3. NetworkError                 网络连接失败
 *     4. NoConnectionError            无网络连接
 *     5. OOMError                     OOM.内存没有响应
 *     6. ParseError                   JSON解析失败
 *     7. ServerError                  服务器端错误
 *
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // The method is always GET and the request body is null.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> res;
        try {
            // The charset comes from the response headers, so the same bytes decode differently
            // depending on the declared encoding.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            res = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds are wrapped in ParseError, so listeners cannot tell a bad charset
            // from bad JSON except by the cause.
            res = Response.error(new ParseError(e));
        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }

}
