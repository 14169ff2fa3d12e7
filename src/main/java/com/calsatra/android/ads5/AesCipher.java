/*
 * Encrypts and decrypts with 128-bit AES through javax.crypto. The byte-array and Base64 string
 * methods use CBC with PKCS7 padding, and the Ecb variants use ECB with PKCS5 padding. The CBC
 * methods read their IV from the shared static aesIv on every call, and the string methods without
 * a key parameter read aesKey, so both fields must be set before those calls. The CBC string pair
 * pairs the cipher with Base64Util, while the ECB pair uses android.util.Base64, with text
 * converted as UTF-8.
 */
package com.calsatra.android.ads5;

import android.util.Base64;

import com.calsatra.android.utils2.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Shared key text for encryptString and encryptEcbBase64; its UTF-8 bytes must number exactly
     * 16, or the length check throws.
     */
    public static String aesKey = "";
    /**
     * IV text for every CBC call; AES in CBC mode needs a 16-byte IV, so its UTF-8 form must be 16
     * bytes or cipher init fails and is rethrown as a RuntimeException.
     */
    public static String aesIv = "";

    public static byte[] decrypt(byte[] data, byte[] key) {
        Preconditions.requireSpecified(data, "data");
        Preconditions.requireSpecified(key, "key");
        // Only 16-byte keys pass, which fixes AES-128; a 24- or 32-byte key is rejected here
        // before it reaches the cipher.
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }

        try {
            Key secretKey = new SecretKeySpec(key, "AES/CBC");
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, "AES/CBC");
            //PKCS7Padding算法， java提供的PKCS#5包装等同于SSLeay对PKCS#7的宽松的包装。
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            String iv = aesIv;// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.DECRYPT_MODE, seckey, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    /**
     * Reverses encryptString: Base64-decodes the text, decrypts in CBC mode with the given key's
     * UTF-8 bytes, and reads the plaintext as UTF-8. The Base64 text itself is turned into bytes
     * with the platform default charset.
     */
    public static String decryptString(String encrypt, String key) {
        try {
            byte[] decode = Base64Util.decode(encrypt.getBytes());
            byte[] results = decrypt(decode, key.getBytes("UTF-8"));
            return new String(results, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("decrypt fail!", e);
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {

        Preconditions.requireSpecified(data, "data");
        Preconditions.requireSpecified(key, "key");

        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            Key secretKey = new SecretKeySpec(key, "AES/CBC");
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, "AES/CBC");
            //PKCS7Padding算法， java提供的PKCS#5包装等同于SSLeay对PKCS#7的宽松的包装。
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            String iv = aesIv;// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            cipher.init(Cipher.ENCRYPT_MODE, seckey, ivParameterSpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    /**
     * Unlike the CBC methods, this skips the Preconditions checks, so a null key throws
     * NullPointerException at the length check outside the try; failures inside the try are
     * printed and the method returns null.
     */
    public static byte[] encryptEcb(byte[] data, byte[] key){
        // 判断Key是否正确
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            Key secretKey = new SecretKeySpec(key, "AES");
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec seckey = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, seckey);// 初始化
            return cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts with the shared aesKey and aesIv, then Base64-encodes with Base64Util, which adds
     * no line breaks, so decryptString with the same key text reverses it.
     */
    public static String encryptString(String encrypt) {
        try {
            byte[] results = encrypt(encrypt.getBytes("UTF-8"), aesKey.getBytes("UTF-8"));
            byte[] encode = Base64Util.encode(results);
            return new String(encode);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encrypt fail!", e);
        }
    }

    public static String encryptEcbBase64Default(String source) {
        return encryptEcbBase64(source, Base64.DEFAULT);
    }

    /**
     * @param BASE64MODE Base64 flags, e.g. Base64.DEFAULT or Base64.URL_SAFE
     */
    public static String encryptEcbBase64(String source, int BASE64MODE) {
        // Any exception here is printed and the method returns an empty string instead of
        // throwing.
        try {
            byte[] results = encryptEcb(source.getBytes("UTF-8"), aesKey.getBytes("UTF-8"));
            byte[] encode = Base64.encode(results, BASE64MODE);
            return new String(encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
