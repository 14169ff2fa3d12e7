package com.calsatra.android.device;

import android.util.Base64;

import java.nio.charset.Charset;

/** Text form of the device identifier kept in the id file: Base64 of its UTF-8 bytes. */
public class IdCodec {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("utf-8")), Base64.NO_WRAP);
    }

    public static String decode(String text, String charset) {
        return new String(Base64.decode(text, Base64.NO_WRAP), Charset.forName(charset));
    }
}
