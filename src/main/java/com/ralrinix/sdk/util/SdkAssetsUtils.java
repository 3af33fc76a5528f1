/*
 * Reads bundled assets as UTF-8 text and pulls the base address, game_id and site_id out of URL
 * strings with regular expressions.
 */
package com.ralrinix.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkAssetsUtils {

    public static String getAssets2String(Context context, String assetPath) {
        try (InputStream myInput = context.getApplicationContext().getAssets().open(assetPath)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at the end of the stream, which ends the loop. Any failure yields an
            // empty string and is logged as not found, whatever the cause.
            while ((bytesRead = myInput.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            return output.toString("utf-8");
        } catch (Exception e) {
            LLXD_Logger.info(String.format("Asset %s not found.", assetPath));
            return "";
        }
    }

    public static String parseInterfaceURL(String str) {
        String ret = null;
        Pattern pattern = Pattern.compile("^(https?://.*?/).*$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }

    public static String parseGameId(String str) {
        String ret = null;
        // Takes the digits after ?game_id= or &game_id=, e.g. "?site_id=2&game_id=30001" gives
        // "30001"; when the key is absent the result is null.
        Pattern pattern = Pattern.compile("[\\?&]game_id=(\\d+)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }

    public static String parseSiteId(String str) {
        String ret = null;
        Pattern pattern = Pattern.compile("[\\?&]site_id=(\\d+)");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }

}
