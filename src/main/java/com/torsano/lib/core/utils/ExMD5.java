/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hexadecimal text.
 */
package com.torsano.lib.core.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class ExMD5 {

    public static final String TAG = ExMD5.class.getSimpleName();

    public static ExMD5 getInstance() {
        return MD5Holder.mgr;
    }

    private static class MD5Holder {
        private static final ExMD5 mgr = new ExMD5();
    }

    /**
     * 获取字符串(UTF-8)的MD5值, 32位小写十六进制; null 按空字符串处理
     */
    public String getMD5(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255. Values below 16 give a
                // single hex digit, so a '0' is prepended. For example, byte -1 becomes "ff" and
                // byte 10 becomes "0a", keeping 16 bytes at 32 characters.
                int v = b & 0xff;
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 or UTF-8 is unavailable; callers then get "".
        return "";
    }
}
