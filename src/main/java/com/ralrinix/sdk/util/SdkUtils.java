/*
 * String helpers for a time-prefixed random UUID, a hex dump of a string's bytes, and
 * query-parameter values taken from URL-like text.
 */
package com.ralrinix.sdk.util;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkUtils {

    public static String getCustomUUID() {
        String ret = "";
        // Replaces the UUID's first group with the current Unix time in hex seconds, e.g.
        // 1700000000 becomes 6553f100, so each identifier starts with the second it was created.
        String time = Long.toHexString(System.currentTimeMillis() / 1000);
        String uuid = UUID.randomUUID().toString();
        String npart = uuid.substring(0, uuid.indexOf("-"));
        ret = uuid.replace(npart, time);
        return ret;
    }

    public static String str2HexStr(String str) {
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        // Bytes come from the platform default charset and are written as two lowercase hex digits
        // each, e.g. "A" gives "41"; an empty string gives null.
        if (bs == null || bs.length <= 0) {
            return null;
        }

        for (int i = 0; i < bs.length; i++) {
            String hex = Integer.toHexString(0xFF & bs[i]);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    public static String patternSdkInst(String str) {
        String ret = "";
        Pattern pattern = Pattern.compile("[?&]sdk_inst=([^&#]+)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }

    public static String patternDemo(String str, String demo) {
        String ret = "";
        // The key is placed into the pattern unescaped. The value runs to the next & or #, and ""
        // means the key was not found.
        Pattern pattern = Pattern.compile("[?&]+" + str + "=([^&#]+)");
        Matcher matcher = pattern.matcher(demo);
        if (matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }

}
