package com.yucheng.ycbtsdk.utils;

import java.nio.charset.StandardCharsets;

/** Stand-in for the YC SDK's byte helpers. */
public class ByteUtil {

    /** The longest start of s whose UTF-8 bytes fit in maxLen, without cutting a character. */
    public static String getData(String s, int maxLen) {
        int bytes = 0;
        int end = 0;
        while (end < s.length()) {
            int cp = s.codePointAt(end);
            int len = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + len > maxLen) {
                break;
            }
            bytes += len;
            end += Character.charCount(cp);
        }
        return s.substring(0, end);
    }
}
