package com.ralrinix.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

// Callbacks the page answers by id (SDK_HTML5Interface.callback)

abstract class SDK_Callbacks extends SDK_View {
    /** Login keeps this fixed id; each new login replaces it. */
    static final String LOGIN_CALLBACK_ID = "login";

    protected final Map<String, LLXD_Callback> _callbacks = Collections.synchronizedMap(new HashMap<String, LLXD_Callback>());

    SDK_Callbacks(Activity activity) {
        super(activity);
        // Posted, so listeners hear onInit after the SDK instance is set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LLXD_SDKListeners.getInstance().dispatch(LLXD_SDKListeners.TYPE_INIT, "{\"sdk_result\":0,\"sdk_message\":\"Init Success\"}");
            }
        });
    }

    /**
     * Keeps the callback for one answer. Returns its id as a script string literal.
     */
    String registerCallback(LLXD_Callback callback) {
        String id = UUID.randomUUID().toString();
        _callbacks.put(id, callback);
        return JSONObject.quote(id);
    }

    String registerLoginCallback(LLXD_Callback callback) {
        _callbacks.put(LOGIN_CALLBACK_ID, callback);
        return JSONObject.quote(LOGIN_CALLBACK_ID);
    }

    /**
     * Runs the callback registered under id; all but the login callback run once.
     */
    void executeCallback(String id, String result) {
        LLXD_Logger.debug(String.format("SDK_Callbacks.executeCallback(%s, %s)", id, result));
        LLXD_Callback callback = LOGIN_CALLBACK_ID.equals(id) ? _callbacks.get(id) : _callbacks.remove(id);
        if (callback == null) {
            LLXD_Logger.warn(String.format("SDK_Callbacks.executeCallback(%s) no callback", id));
            return;
        }
        callback.result(result);
    }

    @Override
    public synchronized void destroy() {
        LLXD_Logger.debug("SDK_Callbacks.destroy()");
        _callbacks.clear();
        final SDK_WebView view = getView();
        if (view != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) parent.removeView(view);
                    view.destroy();
                }
            });
        }
        super.destroy();
    }
}
