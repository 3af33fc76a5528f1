package com.ralrinix.sdk.page;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * STAND-IN for the remote passport page (the H5 page LLXD_SDK.conf names) that SDK_WebView would
 * load. Robolectric's WebView runs no JavaScript, so this shadow of WebView (listed in
 * robolectric.properties) plays the page: it calls the bridge registered as "LLXDGAME_SDK" as the
 * page's script would, and answers each window.LLXDGAME_PASSPORT.* call through the bridge's
 * callback, always on a later turn of the main looper. Every answer is computed from its input.
 * Tests and the example set the user's choices below and read what the page received.
 */
@Implements(WebView.class)
public class PassportPage extends ShadowWebView {
    public static final String GUEST = "guest", GOOGLE = "google", FACEBOOK = "facebook", CANCEL = "cancel";
    /** What the user picks on the login screen. */
    public static volatile String loginChoice = GUEST;
    /** Whether the user confirms logout / exit (else cancels: -3102). */
    public static volatile boolean confirm = true;
    /** Every script the SDK ran, and every dispatchEvent as [event, data]. */
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();
    public static final List<JSONArray> EVENTS = new CopyOnWriteArrayList<>();
    /** The word the page puts on the floating button. */
    public static final String TOUCH_WORD = "LLXD";

    private static final Pattern CALL = Pattern.compile("^window\\.LLXDGAME_PASSPORT\\.(\\w+)\\((.*)\\);?$", Pattern.DOTALL);

    @RealObject private WebView web;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String siteId = "", gameId = "";
    private String loginId, loginEvent, payId, payEvent, payTradeNo;
    private JSONObject role;

    public static void reset() {
        loginChoice = GUEST;
        confirm = true;
        SCRIPTS.clear();
        EVENTS.clear();
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        Uri uri = Uri.parse(url);
        siteId = String.valueOf(uri.getQueryParameter("site_id"));
        gameId = String.valueOf(uri.getQueryParameter("game_id"));
        // The page loads (a turn later), then its script tells the SDK it is ready.
        main.post(() -> {
            performSuccessfulPageLoadClientCallbacks();
            main.post(() -> call("ready"));
        });
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> cb) {
        super.evaluateJavascript(script, cb);
        SCRIPTS.add(script);
        // Anything else would be a script error in the page's console: kept in SCRIPTS only.
        Matcher m = CALL.matcher(script.trim());
        if (!m.matches()) return;
        try {
            final String name = m.group(1);
            final JSONArray args = new JSONArray("[" + m.group(2) + "]");
            if (name.equals("dispatchEvent")) EVENTS.add(args);
            main.post(() -> run(name, args));
        } catch (JSONException e) {
            Log.w("PassportPage", "bad arguments: " + script);
        }
    }

    private void run(String name, JSONArray a) {
        final String id = a.optString(0);
        try {
            switch (name) {
                case "register": answer(id, json(0, "registered")); break;
                case "login": login(id); break;
                case "pay": pay(a.optString(0), a.optString(1)); break;
                case "center": screen(() -> end(id, json(0, "center closed"))); break;
                case "logout":
                    if (confirm) role = null;
                    // fall through
                case "exit": answer(id, confirm ? json(0, name + " confirmed") : json(-3102, name + " cancelled")); break;
                case "getGooglePlayConfig":
                    answer(id, json(0, new JSONObject().put("client_id", gameId + ".apps.example").toString()));
                    break;
                case "googlePayMakeUp": {
                    boolean ok;
                    try {
                        JSONObject c = new JSONObject(a.optString(0));
                        ok = c.has("data") && c.has("signature");
                    } catch (JSONException e) {
                        ok = false;
                    }
                    answer(a.optString(1), ok ? json(0, "purchase recorded") : json(-1, "purchase content unreadable"));
                    break;
                }
                case "dispatchEvent": event(a.optString(0), a.opt(1)); break;
                default: Log.w("PassportPage", "the page has no " + name);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void login(final String id) {
        screen(() -> {
            switch (loginChoice) {
                case GUEST:
                    String serial = call("getInstallSerial");
                    end(id, json(0, "guest login", "sdk_token", call("getMd5", gameId + ":" + serial)));
                    break;
                case GOOGLE:
                    loginId = id;
                    loginEvent = "google_login_result";
                    call("loginWithGoogle");
                    break;
                case FACEBOOK:
                    loginId = id;
                    loginEvent = "facebook_login_result";
                    call("loginWithFaceBook");
                    break;
                default:
                    end(id, json(-3102, "login cancelled"));
            }
        });
    }

    private void pay(String order, String id) throws JSONException {
        Uri o = Uri.parse("http://order/?" + order);
        String tradeNo = o.getQueryParameter("out_trade_no");
        JSONObject trade = new JSONObject()
                .put("productIdentifier", o.getQueryParameter("product_id"))
                .put("productName", o.getQueryParameter("product_name"))
                .put("tradeNo", tradeNo)
                .put("developerPayload", tradeNo);
        String[] store = siteId.equals("4") ? new String[]{"payWithOneStore", "onestore_result"}
                : siteId.equals("5") ? new String[]{"payWithQoo", "qoo_result"}
                : new String[]{"payWithGoogle", "google_pay_result"};
        payId = id;
        payTradeNo = tradeNo;
        payEvent = store[1];
        call(store[0], trade.toString());
    }

    private void event(String name, Object data) throws JSONException {
        JSONObject d = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        String type = d.optString("type"), msg = d.optString("msg");
        if (name.equals("receive_acct_data")) {
            role = d;
        } else if (name.equals("assistive_touch_state")) {
            if ("true".equals(String.valueOf(data))) call("enableAssistiveTouch", TOUCH_WORD);
            else call("disableAssistiveTouch");
        } else if (name.equals(loginEvent) && loginId != null) {
            String id = loginId;
            loginId = null;
            end(id, type.equals("0") ? json(0, "login success", "sdk_token", msg) : json(-3102, msg));
        } else if (name.equals(payEvent) && payId != null) {
            String id = payId;
            payId = null;
            String trade = type.equals("0") ? orderId(msg) : null;
            answer(id, trade != null ? json(0, "pay success", "trade_no", trade, "out_trade_no", payTradeNo)
                    : type.equals("-2") ? json(-3102, msg) : json(-1, msg));
        }
    }

    /** The store's order id from the purchase JSON (Google's sits in "data"), null if unreadable. */
    private static String orderId(String purchase) {
        try {
            JSONObject p = new JSONObject(purchase);
            Object data = p.opt("data");
            if (data instanceof JSONObject) p = (JSONObject) data;
            return p.optString("orderId", p.optString("purchase_id"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Opens the page's screen (the SDK's HTML activity); step runs once the page shows on it. */
    private void screen(final Runnable step) {
        // A new activity takes the view over (from one still finishing, maybe): wait for it.
        boolean started = "true".equals(call("createActivity"));
        if (!started && web.isAttachedToWindow()) {
            main.post(step);
            return;
        }
        web.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                main.post(step);
            }
            @Override public void onViewDetachedFromWindow(View v) {}
        });
    }

    /** Closes the screen, then answers. */
    private void end(String id, JSONObject result) {
        call("finishActivity");
        answer(id, result);
    }

    private void answer(final String id, final JSONObject result) {
        main.post(() -> call("callback", id, result.toString()));
    }

    /** {"sdk_result":code,"sdk_message":message, then the extra key/value pairs}. */
    private static JSONObject json(int code, String message, String... extra) {
        try {
            JSONObject o = new JSONObject().put("sdk_result", code).put("sdk_message", message);
            for (int i = 0; i + 1 < extra.length; i += 2) o.put(extra[i], extra[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's script calling the SDK's bridge: LLXDGAME_SDK.invoke(method, jsonArrayArgs). */
    private String call(String method, Object... args) {
        Object bridge = getJavascriptInterface("LLXDGAME_SDK");
        try {
            Method invoke = bridge.getClass().getDeclaredMethod("invoke", String.class, String.class);
            invoke.setAccessible(true);
            return (String) invoke.invoke(bridge, method, new JSONArray(Arrays.asList(args)).toString());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("bridge call " + method + " failed", e);
        }
    }
}
