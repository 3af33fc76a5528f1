/*
 * Holds one process-wide SDK object and turns each game call into a script that calls
 * window.LLXDGAME_PASSPORT in the web view. The Java callback goes in as the argument returned by
 * the registration method.
 */
package com.ralrinix.sdk;

import android.app.Activity;

import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.SdkScriptBuilder;
import com.ralrinix.sdk.util.UdpThread;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK_T extends SDK_Callbacks {
    protected static SDK_T _instance;

    /**
     * Throws Error until getInstance(Activity) has created the instance, or after destroy has
     * cleared it.
     */
    public static synchronized SDK_T getInstance() {
        if (_instance == null)
            throw new Error("First call must use SDK_T.getInstance(Activity activity).");
        return _instance;
    }

    /**
     * The activity is used only for the first creation; later calls return the existing instance
     * and ignore it.
     */
    public static synchronized SDK_T getInstance(Activity activity) {
        if (_instance == null) {
            LLXD_Logger.info("SDK_T Initialization");
            _instance = new SDK_T(activity);
        }
        return SDK_T.getInstance();
    }

    protected SDK_T(Activity activity) { super(activity); }

    public void register(LLXD_Callback callback) {
        LLXD_Logger.info("SDK_T.register(LLXD_Callback)");
        evalJavascript(String.format("window.LLXDGAME_PASSPORT.register(%s);", registerCallback(callback)));
    }

    public void login(LLXD_Callback callback) {
        LLXD_Logger.info("SDK_T.login(LLXD_Callback)");
        // Login registers its callback through registerLoginCallback, while the other calls use
        // registerCallback.
        evalJavascript(String.format("window.LLXDGAME_PASSPORT.login(%s);", registerLoginCallback(callback)));
    }

    public void pay(String orderInfo, LLXD_Callback payCallback) {
        LLXD_Logger.info("SDK_T.pay(String, LLXD_Callback)");
        Map<String, Object> orderData = new LinkedHashMap<>();
        // The raw order string and the key names go to UdpThread.strSubstring; its result is sent
        // as game_order under message code 1000 before the web call runs.
        String order = UdpThread.strSubstring(orderInfo,"&" ,"notify_url", "sign_type", "sign");
        orderData.put("game_order" , order);
        UdpThread.getInstance().send(1000, orderData);
        // JSONObject.quote turns the order into a quoted, escaped script string literal.
        evalJavascript(String.format("window.LLXDGAME_PASSPORT.pay(%s, %s);",JSONObject.quote(orderInfo),registerCallback(payCallback)));
    }

    public void center(LLXD_Callback callback) {
        LLXD_Logger.info("SDK_T.center(LLXD_Callback)");
        evalJavascript(String.format("window.LLXDGAME_PASSPORT.center(%s);", registerCallback(callback)));
    }

    public void logout(LLXD_Callback callback) {
        LLXD_Logger.info("SDK_T.logout(LLXD_Callback)");
        evalJavascript(String.format("window.LLXDGAME_PASSPORT.logout(%s);", registerCallback(callback)));
    }

    public void exit(LLXD_Callback callback) {
        LLXD_Logger.info("SDK_T.exit(LLXD_Callback)");
        evalJavascript(String.format("window.LLXDGAME_PASSPORT.exit(%s);", registerCallback(callback)));
    }

    public void setAssistiveTouchState(boolean visible) {
        LLXD_Logger.info(String.format("SDK_T.setAssistiveTouchState(%s)", visible ? "true" : "false"));
        evalJavascript(SdkScriptBuilder.dispatchEvent("assistive_touch_state", visible ? "true" : "false"));
    }

    public void putAcctData(LLXD_AcctData acctData, int event) {
        // Only events 1 to 6 are accepted, so 0 or 7 throw before any script is built.
        if (event < 1 || 6 < event) throw new RuntimeException("status invalid");
        JSONObject json = new JSONObject();
        try {
            json.put("trigger", event);
            json.put("data", acctData.getJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LLXD_Logger.info(String.format("LLXD_SDK_T.putAcctData(LLXD_AcctData, %d)", event));
        evalJavascript(SdkScriptBuilder.dispatchEvent("receive_acct_data", json));
    }

    @Override
    public void destroy() {
        removeAssistiveTouch();
        super.destroy();
        // Clearing the singleton lets a later getInstance(Activity) build a new one.
        _instance = null;
    }
}
