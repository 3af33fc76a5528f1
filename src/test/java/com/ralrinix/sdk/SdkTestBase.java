/*
 * Gives each SDK test a new game activity and recording listener, then waits until startup has
 * finished, including the Google Play config poll. After the test it destroys the listener, the
 * SDK, the device and each store singleton, and it stops the consume-service threads, so the next
 * test builds them again. Subclasses reach SDK_T through sdk(), wait for one callback with
 * answer(), call the page bridge with bridge() and read page events with event().
 */
package com.ralrinix.sdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.ralrinix.sdk.util.BaseThread;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.page.PassportPage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK from a game activity as a game does (the page stand-in answering), records what
 * the listener hears, and tears every singleton down after the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The activity the SDK is started from and that store and login helpers are given.
     */
    protected Activity game;
    protected LLXD_SDKListener listener;
    /** What the listener heard, as "onX args...". */
    protected final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void startSdk() {
        // Page state and the three stores' test-purchase approval are reset here, because tests
        // that approve purchases leave those switches set.
        PassportPage.reset();
        BillingClient.setTestPurchaseApproved(false);
        PurchaseClient.setTestPurchaseApproved(false);
        QooAppOpenSDK.setTestPurchaseApproved(false);
        game = Device.launch(Activity.class, null);
        // Each callback is recorded with only the arguments tests compare, so assertions can match
        // plain strings such as "onReady 0".
        listener = new LLXD_SDKListener(game) {
            @Override public void onInit(int s, String r) { heard.add("onInit " + s); }
            @Override public void onReady(int s, String r) { heard.add("onReady " + s); }
            @Override public void onObbDownloadSuccess(String m, String r) { heard.add("onObbDownloadSuccess " + m); }
            @Override public void onObbDownloadFail(String m, String r) { heard.add("onObbDownloadFail " + m); }
            @Override public void onLoginSuccess(String t, String r) { heard.add("onLoginSuccess " + t); }
            @Override public void onLoginFail(String m, int s, String r) { heard.add("onLoginFail " + s + " " + m); }
            @Override public void onLoginCancel(String r) { heard.add("onLoginCancel"); }
            @Override public void onPaySuccess(String t, String o, String r) { heard.add("onPaySuccess " + t + " " + o); }
            @Override public void onPayFail(String m, int s, String r) { heard.add("onPayFail " + s + " " + m); }
            @Override public void onPayCancel(String r) { heard.add("onPayCancel"); }
            @Override public void onLogoutSuccess(String r) { heard.add("onLogoutSuccess"); }
            @Override public void onLogoutFail(String m, int s, String r) { heard.add("onLogoutFail " + s); }
            @Override public void onLogoutCancel(String r) { heard.add("onLogoutCancel"); }
            @Override public void onExitSuccess(String r) { heard.add("onExitSuccess"); }
            @Override public void onExitFail(String m, int s, String r) { heard.add("onExitFail " + s); }
            @Override public void onExitCancel(String r) { heard.add("onExitCancel"); }
        };
        // Startup is done only once ready is heard with status 0.
        Device.until(() -> heard.contains("onReady 0"));
        // ready's Google Play config poll answered, so no page answer is left for the teardown
        Device.until(() -> sdk().getGooglePlayConfig().has("client_id"));
    }

    @After
    public void stopSdk() throws Exception {
        // The listener goes first, before the SDK it is attached to.
        listener.destroy();
        // Checked through _instance so getInstance is only reached when an SDK still exists.
        if (LLXD_SDK._instance != null) LLXD_SDK.getInstance().destroy();
        Device.reset();
        if (OneStore.getInstance() != null) OneStore.getInstance().destroy();
        QooApp._instance = null;
        FaceBookLogin._instance = null;
        GoogleReview._instance = null;
        // Each consume service is held in a private static field named instance and is a
        // BaseThread: clearing its working flag and interrupting it ends its work, and nulling the
        // field makes the next test create a new one.
        for (Class<?> service : new Class<?>[]{GoogleBilling303ConsumeService.class, OneStoreConsumeService.class, QooAppConsumeService.class}) {
            Field f = service.getDeclaredField("instance");
            f.setAccessible(true);
            Object old = f.get(null);
            if (old != null) {
                ((BaseThread) old).setIsWorking(false);
                ((Thread) old).interrupt();
            }
            f.set(null, null);
        }
    }

    /** SDK_T as the SDK built it. */
    protected SDK_T sdk() {
        return SDK_T.getInstance();
    }

    /** Makes one call and waits for its callback's answer. */
    protected JSONObject answer(Consumer<LLXD_Callback> call) throws Exception {
        // Holds the callback's answer, which may be set from another thread while the test thread
        // polls it.
        final AtomicReference<String> got = new AtomicReference<>();
        call.accept(got::set);
        Device.until(() -> got.get() != null);
        return new JSONObject(got.get());
    }

    /** Calls the bridge as the page does; returns its string result. */
    protected String bridge(String method, Object... args) {
        // Arguments are sent as one JSON array string, the same form the page passes to invoke.
        return new SDK_WebView.Bridge().invoke(method, new JSONArray(java.util.Arrays.asList(args)).toString());
    }

    /** The data of the last event the page received under that name, or null. */
    protected static String event(String name) {
        // Scanning from the end returns the most recent event of that name; each event is an array
        // of name then data.
        for (int i = PassportPage.EVENTS.size() - 1; i >= 0; i--) {
            JSONArray e = PassportPage.EVENTS.get(i);
            // String.valueOf turns non-string data into its text, so callers can parse JSON
            // objects from it.
            if (name.equals(e.optString(0))) return String.valueOf(e.opt(1));
        }
        return null;
    }
}
