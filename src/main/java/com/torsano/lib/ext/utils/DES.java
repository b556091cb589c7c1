/*
 * Encrypts strings with DES in ECB mode and PKCS5 padding, emits Base64 text, and decrypts such
 * text back. The key comes from the app's package name. Each call builds its own Cipher, and any
 * failure is printed and turned into an empty string.
 */
package com.torsano.lib.ext.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密/解密，密钥由应用包名生成，密文为Base64文本
 */
public class DES {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * With PKCS5 padding a 5-byte plaintext becomes 8 cipher bytes and 12 Base64 characters, while
     * an 8-byte one becomes 16 bytes.
     */
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * 加密
     *
     * @param context 上下文(取包名作密钥)
     * @param data    明文
     * @return Base64密文，失败时为空字符串
     */
    public static String encrypt(Context context, String data) {
        if (data == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key(context))));
            // NO_WRAP keeps the text on one line: ExCacheLru reads it back line by line.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密
     *
     * @param context 上下文(取包名作密钥)
     * @param data    Base64密文
     * @return 明文，失败时为空字符串
     */
    public static String decrypt(Context context, String data) {
        // An empty result can mean either an empty plaintext or a failed decrypt, and callers
        // cannot tell which.
        if (data == null || data.length() == 0) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key(context))));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 密钥：包名的MD5的前8字节
     */
    private static byte[] key(Context context) throws Exception {
        String name = context == null ? "" : context.getPackageName();
        // Both directions derive the key from the package name, so text decrypts only in an app
        // with the same package name.
        return MessageDigest.getInstance("MD5").digest(name.getBytes(UTF8));
    }
}
