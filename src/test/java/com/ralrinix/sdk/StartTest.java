/*
 * Checks SDK startup: init is heard before ready, a call made before ready is held and then
 * carried out, scripts wait in order while the SDK is inactive, and a purchase made after a
 * rebuild still reaches the page. restart() destroys the SDK, runs a call on the new instance
 * before ready and waits until the new one has settled.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.page.PassportPage;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    /** Destroys the SDK, starts it anew from the game (call runs before ready) and waits for the new page. */
    static SDK_T restart(Activity game, List<String> heard, Consumer<LLXD_SDK> call) {
        // Kept only to prove a different SDK_T is built.
        SDK_T old = SDK_T.getInstance();
        LLXD_SDK.getInstance().destroy();
        // Page state and heard are cleared, so the wait below sees only the new instance's events.
        PassportPage.reset();
        heard.clear();
        call.accept(LLXD_SDK.getInstance(game));
        // Settled means ready was heard, the page was asked for the Google Play config and only
        // the login callback is still registered.
        Device.until(() -> heard.contains("onReady 0") && PassportPage.SCRIPTS.stream().anyMatch(s -> s.contains(".getGooglePlayConfig("))
                && SDK_T.getInstance()._callbacks.keySet().stream().allMatch(SDK_Callbacks.LOGIN_CALLBACK_ID::equals));
        assertNotSame(old, SDK_T.getInstance());
        return SDK_T.getInstance();
    }

    @Test
    public void startHearsInitThenReady() {
        assertTrue(heard.indexOf("onInit 0") < heard.indexOf("onReady 0"));
        assertTrue(sdk().isActive());
    }

    @Test
    public void callBeforeReadyWaitsForReady() {
        restart(game, heard, sdk -> {
            sdk.login();
            assertEquals(Arrays.asList("onReady -1"), heard); // "Ready Fail", the login held back
        });
        Device.until(() -> heard.stream().anyMatch(h -> h.startsWith("onLoginSuccess ")));
        assertTrue(heard.indexOf("onInit 0") < heard.indexOf("onReady 0"));
        // Something is heard after ready: the login that was held back.
        assertTrue(heard.indexOf("onReady 0") < heard.size() - 1);
    }

    @Test
    public void queuedScriptsRunInOrderOnceActiveAndDeactivateDropsThem() {
        sdk().setActive(false);
        sdk().evalJavascript("a;");
        sdk().evalJavascript("b;");
        sdk().evalJavascript("c;");
        Device.pump();
        // While inactive, none of the two-character scripts reach the page.
        assertTrue(PassportPage.SCRIPTS.stream().noneMatch(s -> s.length() == 2));
        sdk().setActive(true);
        Device.pump();
        // Once active, the three held scripts run in the order they were queued.
        assertEquals(Arrays.asList("a;", "b;", "c;"), PassportPage.SCRIPTS.subList(PassportPage.SCRIPTS.size() - 3, PassportPage.SCRIPTS.size()));
        // Deactivating again drops the held d; reactivating must not run it.
        sdk().setActive(false);
        sdk().evalJavascript("d;");
        sdk().setActive(false);
        sdk().setActive(true);
        Device.pump();
        assertTrue(!PassportPage.SCRIPTS.contains("d;"));
        assertEquals(4, heard.stream().filter("onReady -1"::equals).count()); // "Ready Fail" for each held call
    }

    @Test
    public void purchasePaidAfterRebuildIsStillOfferedToThePage() throws Exception {
        restart(game, heard, s -> {});
        Device.until(() -> GoogleBilling303.getInstance() != null && GoogleBilling303.getInstance().isInit());
        BillingClient.setTestPurchaseApproved(true);
        // A purchase approved after the rebuild answers sdk_result 0 through the new instance.
        assertEquals(0, answer(cb -> LLXD_SDK.getInstance().pay("product_id=gem_980&out_trade_no=T9", cb)).getInt("sdk_result"));
        Device.until(() -> PassportPage.SCRIPTS.stream().anyMatch(s -> s.contains("googlePayMakeUp")));
        // The page was offered the purchase, and the consume queue then drains.
        Device.until(() -> GoogleBilling303ConsumeService.getInstance().getPurchase().isEmpty());
    }
}
