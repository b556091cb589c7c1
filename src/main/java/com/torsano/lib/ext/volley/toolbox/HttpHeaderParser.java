/*
 * Helpers that read HTTP response headers. parseCacheHeaders turns Cache-Control, Expires, Date
 * and ETag into a Cache.Entry, using parseDateAsEpoch for the dates, and parseCharset pulls the
 * charset out of Content-Type.
 */
package com.torsano.lib.ext.volley.toolbox;

import com.torsano.lib.ext.volley.Cache;
import com.torsano.lib.ext.volley.NetworkResponse;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * HTTP 响应头解析工具
 */
public class HttpHeaderParser {

    /**
     * 根据响应头生成缓存实体(Cache-Control / Expires / ETag)
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDateAsEpoch(headers.get("Date"));
        long serverExpires = parseDateAsEpoch(headers.get("Expires"));
        long maxAge = 0;
        boolean hasCacheControl = false;
        // When Cache-Control is present it wins over Expires, even without a max-age, which leaves
        // the lifetime at zero.
        String headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            // Tokens are read in order, so "max-age=60, must-revalidate" ends with maxAge 0 while
            // "must-revalidate, max-age=60" ends with 60.
            for (String token : headerValue.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    // no-cache or no-store means the response gets no cache entry at all.
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                        // ignore a malformed max-age
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    maxAge = 0;
                }
            }
        }
        long softExpire = 0;
        if (hasCacheControl) {
            // For example, max-age=60 gives now + 60000 ms.
            softExpire = now + maxAge * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Expires minus Date is used as a lifetime added to the local clock, so a server clock
            // offset does not shift it; Date and Expires one hour apart give now + 3600000. With
            // neither rule applying, softExpire stays 0.
            softExpire = now + (serverExpires - serverDate);
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.softTtl = softExpire;
        // Hard and soft expiry are set to the same instant.
        entry.ttl = softExpire;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * 解析RFC1123格式的时间，失败返回0
     */
    public static long parseDateAsEpoch(String dateStr) {
        if (dateStr == null) {
            return 0;
        }
        try {
            // A new formatter is built on each call, since SimpleDateFormat is not safe to share
            // between threads.
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.parse(dateStr).getTime();
        } catch (Exception e) {
            // Any unparsable date yields 0, the same value a missing header gets.
            return 0;
        }
    }

    /**
     * 从Content-Type中取得字符集，没有时为ISO-8859-1(HTTP默认)
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers == null ? null : headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";");
            // Index 0 is the media type and is skipped; for example, "text/html; charset=UTF-8"
            // yields "UTF-8".
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return "ISO-8859-1";
    }
}
