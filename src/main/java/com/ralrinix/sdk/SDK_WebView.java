package com.ralrinix.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.SdkAssetsUtils;
import com.ralrinix.sdk.util.SdkConstants;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;

/**
 * The passport page. Its only way into the SDK is the "LLXDGAME_SDK" bridge, which calls the
 * SDK_HTML5Interface method of the given name with a JSON array of arguments.
 */
public class SDK_WebView extends WebView {
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    public SDK_WebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // Links open in this view, not in a browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new Bridge(), "LLXDGAME_SDK");
        String url = SdkAssetsUtils.getAssets2String(context, SdkConstants.SDK_CONF_PATH).trim();
        if (TextUtils.isEmpty(url)) url = SdkConstants.SDK_REMOTE_URL;
        LLXD_Logger.info(String.format("SDK_WebView.loadUrl(%s)", url));
        loadUrl(url);
    }

    /**
     * Runs the script on the main thread.
     */
    public void evalJavascript(final String js) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() { evaluateJavascript(js, null); }
        });
    }

    public static final class Bridge {
        private final SDK_HTML5Interface _interface = new SDK_HTML5Interface();

        /**
         * A null (or "null") argument list reaches the method as null. Returns the result as a
         * string, or null for void methods and errors.
         */
        @JavascriptInterface
        public String invoke(String method, String jsonArrayArgs) {
            LLXD_Logger.debug(String.format("SDK_WebView.invoke(%s, %s)", method, jsonArrayArgs));
            try {
                JSONArray args = jsonArrayArgs == null || "null".equals(jsonArrayArgs.trim()) ? null
                        : new JSONArray(jsonArrayArgs.trim().isEmpty() ? "[]" : jsonArrayArgs);
                Object result = SDK_HTML5Interface.class.getMethod(method, JSONArray.class).invoke(_interface, args);
                return result == null ? null : String.valueOf(result);
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                LLXD_Logger.error(String.format("SDK_WebView.invoke(%s) failed: %s", method, cause));
                return null;
            }
        }
    }
}
