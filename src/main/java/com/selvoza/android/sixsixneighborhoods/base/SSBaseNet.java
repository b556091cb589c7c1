/*
 * Builds signed JSON request bodies. generateParam or generateBody starts a map that already holds
 * a millisecond ts, and callers add their fields. getBodySign or getBodyObjSign then serialize the
 * map with Gson, drop any existing sign and add the value from getSign. getEncodeUTF
 * percent-encodes a single path value.
 */
package com.selvoza.android.sixsixneighborhoods.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvoza.android.sixsixneighborhoods.core.SSContants;
import com.selvoza.android.sixsixneighborhoods.util.ext.MD5Encrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求组合的基类
 * <p>
 * <li/>generateParam / generateBody 生成请求体的Map(已带ts)
 * <li/>getBodySign / getBodyObjSign 生成带签名(sign)的JSON请求体
 * <li/>getEncodeUTF 路径参数的UTF-8编码
 * <p>
 * 签名规则(服务端按同一规则校验): 取JSON请求体顶层除sign外的全部键, 按键名升序,
 * 拼成 key=value&amp;...&amp;key=APP_KEY, 再取UTF-8的MD5(32位小写)放到 "sign" 键下。
 * 值为JSON字符串时取其原文, 其它(数字、布尔、对象、数组)取其紧凑的JSON文本; null值不发送也不参与签名。
 */
public class SSBaseNet {

    /**
     * 签名字段名
     */
    public static final String KEY_SIGN = "sign";

    /**
     * 时间戳字段名(毫秒)
     */
    public static final String KEY_TS = "ts";

    /**
     * 不转义 = &lt; &gt; 等字符, 与服务端解析后JsonElement.toString()的文本一致
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * 生成String类型的请求参数(可继续put)
     */
    protected Map<String, String> generateParam() {
        Map<String, String> map = new HashMap<String, String>();
        // ts is stored as a string, so it is signed as its bare digits, for example ts=123.
        map.put(KEY_TS, String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * 生成Object类型的请求体(可继续put数字、列表、对象)
     */
    protected Map<String, Object> generateBody() {
        Map<String, Object> map = new HashMap<String, Object>();
        // It is a string here too, so both builders sign ts the same way.
        map.put(KEY_TS, String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * String Map 签名后转为JSON请求体
     */
    public String getBodySign(Map<String, String> map) {
        // The values are copied into an Object map so both entry points share one signing path;
        // the caller's map is not changed.
        Map<String, Object> body = new HashMap<String, Object>();
        if (map != null) {
            body.putAll(map);
        }
        return getBodyObjSign(body);
    }

    /**
     * Object Map 签名后转为JSON请求体
     */
    public String getBodyObjSign(Map<String, Object> map) {
        JsonObject json = new JsonObject();
        if (map != null) {
            // toJsonTree 会去掉值为null的键
            JsonElement tree = GSON.toJsonTree(map);
            // A tree that is not an object leaves the body empty apart from sign.
            if (tree.isJsonObject()) {
                json = tree.getAsJsonObject();
            }
        }
        // A sign supplied by the caller is dropped, so only the computed one is sent.
        json.remove(KEY_SIGN);
        json.addProperty(KEY_SIGN, getSign(json));
        return GSON.toJson(json);
    }

    /**
     * 按签名规则计算sign
     */
    public static String getSign(JsonObject json) {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Null values are skipped. Gson already drops nulls from maps, so this matters when a
            // JsonObject is passed in directly.
            if (!KEY_SIGN.equals(entry.getKey()) && !entry.getValue().isJsonNull()) {
                keys.add(entry.getKey());
            }
        }
        // Keys sort in case-sensitive String order, so "Z" comes before "a".
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            JsonElement value = json.get(key);
            sb.append(key).append('=');
            // For example, {"ts":"5","n":2,"t":[1]} is signed as n=2&t=[1]&ts=5&key=APP_KEY.
            // Strings lose their quotes and everything else stays compact JSON.
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                sb.append(value.getAsString());
            } else {
                sb.append(value.toString());
            }
            sb.append('&');
        }
        sb.append("key=").append(SSContants.Global.APP_KEY);
        return MD5Encrypt.md5Encryption(sb.toString());
    }

    /**
     * 路径参数UTF-8编码(空格为%20)
     */
    public String getEncodeUTF(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as +, which this replace turns into %20. A literal + was
            // already encoded as %2B, so the replace doesn't touch it.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unavailable, the raw value is returned unencoded.
            return value;
        }
    }
}
