package com.ralrinix.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.ralrinix.sdk.LLXD_AcctData;
import com.ralrinix.sdk.LLXD_Callback;
import com.ralrinix.sdk.LLXD_SDK;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.page.PassportPage;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What the host does, under Robolectric: launch the app's launcher activity, follow it to the
 * game, then make the game's calls of LLXD_SDK in turn on sample data, printing each result.
 * Not a test (its name is outside surefire's defaults): run it with -Dtest=GameRun.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    static void print(String line) {
        System.out.println("[host] " + line);
    }

    /** Makes one call and waits for its callback's answer. */
    static String call(String what, Consumer<LLXD_Callback> call) {
        final AtomicReference<String> got = new AtomicReference<>();
        call.accept(got::set);
        Device.until(() -> got.get() != null);
        print(what + " -> " + got.get());
        return got.get();
    }

    static String lastEvent(String name) {
        for (int i = PassportPage.EVENTS.size() - 1; i >= 0; i--) {
            JSONArray e = PassportPage.EVENTS.get(i);
            if (name.equals(e.optString(0))) return String.valueOf(e.opt(1));
        }
        return null;
    }

    static Button floatingButton(View v) {
        if (v instanceof Button && PassportPage.TOUCH_WORD.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = floatingButton(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        PassportPage.reset();
        Application app = RuntimeEnvironment.getApplication();

        // The launcher: SplashActivity, whose meta-data names the game.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", launcher);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Device.launch(cls, launcher);
        print("launched " + cls.getSimpleName());
        long start = System.currentTimeMillis();
        Device.until(() -> Device.find(GameActivity.class) != null);
        final GameActivity game = Device.find(GameActivity.class);
        print(cls.getSimpleName() + " started " + game.getClass().getSimpleName() + " after "
                + (System.currentTimeMillis() - start) / 100 / 10.0 + " s");
        Device.pump(); // onInit, then the page loads and reports ready: onReady

        final LLXD_SDK sdk = LLXD_SDK.getInstance();
        call("register", sdk::register);
        call("login (guest)", sdk::login);

        call("getProductInfo", cb -> sdk.getProductInfo(new String[]{"gem_60", "gem_300"}, cb));
        print("getPriceProperty(gem_60) -> " + sdk.getPriceProperty("gem_60"));

        BillingClient.setTestPurchaseApproved(false); // the player does not pay (the stand-in's default)
        String tradeNo = "G" + start;
        final String order = "product_id=gem_60&product_name=" + Uri.encode("60 Gems") + "&out_trade_no=" + tradeNo
                + "&amount=0.99&notify_url=" + Uri.encode("https://game.example/notify") + "&sign_type=MD5&sign=0";
        call("pay " + tradeNo + " (the store is not paid)", cb -> sdk.pay(order, cb));

        call("center", sdk::center);

        LLXD_AcctData role = new LLXD_AcctData().setId("10001").setServerId("1").setServerName("S1")
                .setRoleId("501").setRoleName("Hero").setLv("12").setVip("3");
        sdk.putAcctData(role, LLXD_AcctData.TRIGGER_LOGIN);
        Device.pump();
        print("putAcctData -> the page got receive_acct_data " + lastEvent("receive_acct_data"));

        sdk.setAssistiveTouchState(true);
        Device.pump();
        print("setAssistiveTouchState(true) -> floating button present: " + (floatingButton(game.getWindow().getDecorView()) != null));
        sdk.setAssistiveTouchState(false);
        Device.pump();
        print("setAssistiveTouchState(false) -> floating button present: " + (floatingButton(game.getWindow().getDecorView()) != null));

        call("logout", sdk::logout);
        call("exit", sdk::exit);

        // The user grants storage; then the licence check (the Play config carries no key) decides.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("obbDownload", cb -> {
            sdk.obbDownload(cb);
            Device.pump(1500);
        });

        DisplayMetrics screen = game.getResources().getDisplayMetrics();
        Set<String> checks = new LinkedHashSet<>(); // the view checks on attach and on show()
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("anythink")) checks.add(item.msg);
        print("ad splash check on a " + screen.widthPixels + "x" + screen.heightPixels + " screen -> " + checks);

        Device.reset(); // the game ends: its onDestroy tears the SDK down
    }
}
