/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex digits, or an empty string
 * if MD5 is unavailable.
 */
package com.ralrinix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SdkMd5Utils {

    public static String MD5(String data) {

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

        byte[] byteArray = data.getBytes(StandardCharsets.UTF_8);
        byte[] md5Bytes = messageDigest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Pads single-digit values so each byte takes two characters, e.g. 0x0a becomes "0a"
            // rather than "a".
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return  hexValue.toString();
    }
}
