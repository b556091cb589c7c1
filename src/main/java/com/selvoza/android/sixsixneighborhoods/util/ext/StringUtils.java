/*
 * Static string checks: null or empty tests, a whitespace-only test, and a password rule of a
 * minimum length with no whitespace.
 */
package com.selvoza.android.sixsixneighborhoods.util.ext;

/**
 * 字符串校验
 */
public class StringUtils {

    /**
     * 密码最短长度, 与注册、重置密码的校验一致
     */
    private static final int PASSWORD_MIN = 6;

    /**
     * null、空串或 "null" 时为true
     */
    public static boolean isNull(String str) {
        // The "null" match ignores case, so "NULL" and "Null" also count as null.
        return str == null || str.length() == 0 || "null".equalsIgnoreCase(str);
    }

    /**
     * null、空串或全为空白字符时为true
     */
    public static boolean isBlank(CharSequence str) {
        if (str == null) {
            return true;
        }
        // An empty sequence skips the loop and is treated as blank.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 密码: 至少6位, 不含空白字符
     */
    public static boolean passwordValidate(String password) {
        // Length is counted in chars. "12345" fails on length, and "abc def" later fails on its
        // space.
        if (password == null || password.length() < PASSWORD_MIN) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
