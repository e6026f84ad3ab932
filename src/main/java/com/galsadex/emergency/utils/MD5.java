/*
 * Hashes a string's UTF-8 bytes with the platform MessageDigest and returns lowercase hex.
 */
package com.galsadex.emergency.utils;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5 {

    /**
     * 返回字符串UTF-8编码的MD5值，32位小写十六进制
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned and %02x pads it to two digits, so 5 gives "05"
                // and -1 gives "ff", which keeps the result at 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
