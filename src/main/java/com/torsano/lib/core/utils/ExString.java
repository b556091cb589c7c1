/*
 * Builds a URL with a query string from a map of parameters, encoding each key and value as UTF-8
 * form data.
 */
package com.torsano.lib.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具类
 */
public class ExString {

    public static final String TAG = ExString.class.getSimpleName();

    public static ExString getInstance() {
        return StringHolder.mgr;
    }

    private static class StringHolder {
        private static final ExString mgr = new ExString();
    }

    /**
     * 将参数拼接到URL后面(key=value, 值按UTF-8编码), URL已带"?"时用"&"连接
     *
     * @param url    URL地址
     * @param params 参数列表(可为空)
     * @return 拼接后的URL
     */
    public String getGenerateUrl(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.indexOf('?') >= 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key are skipped, while a null value still writes "key=" with
            // nothing after it.
            if (entry.getKey() == null) {
                continue;
            }
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=');
            if (entry.getValue() != null) {
                sb.append(encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * URLEncoder form-encodes, so spaces become "+" and reserved characters become %XX escapes. If
     * UTF-8 is reported as unsupported, the raw value is used.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
