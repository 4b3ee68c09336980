/*
 * Stateless helpers that turn decoder output into strings.
 */
package com.alipay.mobile.mascanengine;

import java.nio.charset.StandardCharsets;

/**
 * Converters for the decoder's statistics.
 */
public class MaUtils {

    /**
     * "123456" (µs) gives "123" (ms); null stays null.
     */
    public static String microsecondsStringToMilliSeconds(String micro) {
        if (micro == null) {
            return null;
        }
        // Integer division truncates, so "1999" gives "1". Surrounding spaces are trimmed, and a
        // non-number throws NumberFormatException.
        return String.valueOf(Long.parseLong(micro.trim()) / 1000);
    }

    /**
     * Null stays null.
     */
    public static String utfBytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
