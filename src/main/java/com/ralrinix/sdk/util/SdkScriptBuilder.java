package com.ralrinix.sdk.util;

import org.json.JSONObject;

/**
 * Builds the scripts that hand events to the page.
 */
public class SdkScriptBuilder {

    /**
     * A JSONObject goes in as an object literal; anything else as a quoted string.
     */
    public static String dispatchEvent(String event, Object data) {
        String arg = data instanceof JSONObject ? data.toString() : JSONObject.quote(String.valueOf(data));
        return String.format("window.LLXDGAME_PASSPORT.dispatchEvent(%s, %s);", JSONObject.quote(event), arg);
    }
}
