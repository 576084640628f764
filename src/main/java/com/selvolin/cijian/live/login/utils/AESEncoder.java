/*
 * Signs request query strings: the text is AES-encrypted under a fixed key in ECB mode with PKCS5
 * padding, and the ciphertext, as lowercase hex, is appended as a final sign parameter.
 */
package com.selvolin.cijian.live.login.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：sign = AES/ECB/PKCS5Padding(密钥, 查询串) 的十六进制，附加在查询串之后。
 * 服务器用同一密钥对收到的查询串（sign之前的部分）重新计算并比较。
 */
public class AESEncoder {

    private static final byte[] KEY = "selvolin.cijian!".getBytes(StandardCharsets.US_ASCII);

    /**
     * 返回带sign参数的URL；sign覆盖'?'之后的整个查询串。
     */
    public static String getAESEncodeStrWithString(String url) {
        int query = url.indexOf('?');
        if (query < 0) {
            // A URL with no '?' has nothing to cover, so the empty string is signed and sign
            // becomes the first parameter.
            return url + "?sign=" + sign("");
        }
        // Everything after the first '?' is signed, and sign is appended after it.
        return url + "&sign=" + sign(url.substring(query + 1));
    }

    /**
     * 返回发往匹配服务器的一行：明文请求加上它的sign。
     */
    public static String getAESEncodeStrWithClearString(String request) {
        return request + "&sign=" + sign(request);
    }

    private static String sign(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Padding means even empty text gives one full 16-byte block, which is 32 hex
            // characters.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : encrypted) {
                // Each byte becomes exactly two lowercase hex digits, so the output is twice the
                // ciphertext length.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
