/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding, and turns strings into Base64 text of
 * their ciphertext via Base642.
 */
package com.calsatra.android.device;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    private static String key = "";

    public static byte[] encryptAes(byte[] data, byte[] key) {
        Preconditions.checkSpecified(data, "data");
        Preconditions.checkSpecified(key, "key");
        // Only 16-byte keys are accepted, giving AES-128; these checks run outside the try, so
        // their exceptions are not wrapped.
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            byte[] enCodeFormat = new SecretKeySpec(key, "AES").getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(1, secretKeySpec);
            // Padding rounds up to the next 16-byte block: 5 bytes give 16, and 16 bytes give 32.
            byte[] encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (Exception e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    public static String encryptString(String content) {
        try {
            // Empty content fails checkSpecified; null content throws NullPointerException.
            byte[] encryptByte = encryptAes(content.getBytes("UTF-8"), key.getBytes("UTF-8"));
            return new String(Base642.encode(encryptByte));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }
}
