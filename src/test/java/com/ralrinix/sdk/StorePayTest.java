/*
 * Pays through each store path, Google Play billing through LLXD_SDK.pay and OneStore and QooApp
 * through the page bridge, and checks that each purchase is reported and consumed. Progress is
 * read from the LLXD_SDK log tag and from page events. The tests also check price lookups before
 * and after product details are fetched, and BillingManager's reconnect and consume-token
 * handling, recorded through Heard.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.*;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;
import com.ralrinix.sdk.google.BillingManager;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.qooapp.QooAppManager;
import com.ralrinix.sdk.qooapp.QooPurchaseData;
import com.ralrinix.sdk.page.PassportPage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Store pay through the bridge, price properties and google.BillingManager. */
public class StorePayTest extends SdkTestBase {

    static String trade(String product, String tradeNo) {
        // developerPayload repeats tradeNo, so the store result can be matched back to the order.
        return "{\"productIdentifier\":\"" + product + "\",\"tradeNo\":\"" + tradeNo + "\",\"developerPayload\":\"" + tradeNo + "\"}";
    }

    /** How many SDK log lines contain all the parts. */
    static long logged(String... parts) {
        // Counts rather than a yes/no, so a test can wait for a second consume of the same kind.
        return ShadowLog.getLogsForTag("LLXD_SDK").stream().filter(l -> Arrays.stream(parts).allMatch(l.msg::contains)).count();
    }

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void payWithGoogle() throws Exception {
        BillingClient.setTestPurchaseApproved(true);
        LLXD_SDK.getInstance().pay("product_id=gem_300&product_name=300&out_trade_no=T29&amount=4.99");
        Device.until(() -> heard.stream().anyMatch(h -> h.startsWith("onPay")));
        String paid = heard.get(heard.size() - 1);
        // Success carries the store order id and the game's trade number.
        assertTrue(paid, paid.matches("onPaySuccess GPA\\.STANDIN-\\d+ T29"));
        GoogleBilling303ConsumeService queue = GoogleBilling303ConsumeService.getInstance();
        // The paid purchase is first placed in the consume queue under the same order id.
        assertEquals(paid.split(" ")[1], queue.getPurchase().get(0).getOrderId());
        Device.until(() -> queue.getPurchase().isEmpty());
        assertTrue(PassportPage.SCRIPTS.stream().anyMatch(s -> s.contains("googlePayMakeUp") && s.contains("T29")));
        // After consumption the billing client no longer lists it among owned purchases.
        assertTrue(BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList().isEmpty());
    }

    @Test
    public void payWithOneStore() throws Exception {
        // OneStore is created and given a pump to connect before the bridge asks it to pay.
        OneStore.getInstance(game);
        Device.pump();
        PurchaseClient.setTestPurchaseApproved(true);
        bridge("payWithOneStore", trade("gem_980", "T30"));
        Device.until(() -> logged("Consume purchase (T30) success") == 1);
        JSONObject e = json(event("onestore_result"));
        assertEquals("0", e.getString("type"));
        // msg is itself a JSON string carrying the purchase, including its payload.
        assertEquals("T30", json(e.getString("msg")).getString("developerPayload"));
        assertTrue(OneStoreConsumeService.getInstance().getPurchase().isEmpty());
    }

    @Test
    public void payWithQooAndRestore() throws Exception {
        QooAppOpenSDK.setTestPurchaseApproved(true);
        bridge("payWithQoo", trade("gem_60", "T31"));
        Device.until(() -> logged("QooApp consume Success") == 1);
        JSONObject e = json(event("qoo_result"));
        assertEquals("0", e.getString("type"));
        assertEquals("T31", json(e.getString("msg")).getJSONObject("data").getString("cpOrderId"));
        // an unconsumed purchase left over: the next connect restores and consumes it
        QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
            public void onComplete(String r) {}
            public void onError(String r) {}
            public void onCancel() {}
        }, game, "gem_300", "T31R", "");
        // Dropping the singleton makes getInstance connect again, which restores and consumes the
        // leftover.
        QooApp._instance = null;
        QooApp.getInstance(game);
        Device.until(() -> logged("QooApp consume Success") == 2);
        // The restore is logged once, naming the leftover trade number.
        assertEquals(1, logged("restorePurchases Success", "T31R"));
        assertTrue(QooAppConsumeService.getInstance().getPurchase().isEmpty());
    }

    @Test
    public void qooFailuresReachTheCallback() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        // A proxy records the name of each callback method called, whatever the interface
        // declares.
        QooAppManager.Callback cb = (QooAppManager.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QooAppManager.Callback.class}, (o, m, a) -> {
                    got.add(m.getName());
                    return null;
                });
        new QooAppManager(game, cb) {
            @Override
            protected void onInit(InitCallback initCallback) {
                // Failing init must end the purchase with onPurchaseFail and no other callback.
                initCallback.onError("init failed");
            }
        }.purchase("gem_60", "T32", "T32");
        assertEquals(Arrays.asList("onPurchaseFail"), got);
        got.clear();
        QooAppManager m = new QooAppManager(game, cb);
        // The first call initializes; the unknown product then fails the purchase.
        m.purchase("gem_x", "T33", "T33"); // initializes
        Device.until(() -> got.contains("onPurchaseFail"));
        // A purchase_id the store does not know must reach onConsumeFail.
        m.consume(new QooPurchaseData("{\"data\":{\"purchase_id\":\"none\",\"token\":\"t\"}}"));
        Device.until(() -> got.contains("onConsumeFail"));
    }

    void prices(Function<String, PriceProperty> price, Consumer<LLXD_Callback> fetch) throws Exception {
        PriceProperty p = price.apply("gem_60");
        // Before any details are fetched the price lookup fails, with a message naming the
        // product.
        assertFalse(p.isSuccess());
        assertTrue(p.getMessage().contains("gem_60"));
        answer(fetch);
        p = price.apply("gem_60");
        assertTrue(p.isSuccess());
        // Title, price in micros and currency code come from the fetched details.
        assertEquals("60 Gems 990000 USD", p.getTitle() + " " + p.getPriceAmountMicros() + " " + p.getPriceCurrencyCode());
        // A product not fetched still fails afterwards.
        assertFalse(price.apply("gem_x").isSuccess());
    }

    @Test
    public void priceProperty() throws Exception {
        GoogleBilling303 g = GoogleBilling303.getInstance();
        prices(g::getPriceProperty, cb -> g.getSkuDetailJson(new String[]{"gem_60"}, cb));
        OneStore o = OneStore.getInstance(game);
        Device.pump();
        prices(o::getPriceProperty, cb -> o.getSkuDetailJson(new String[]{"gem_60"}, cb));
    }

    /** Records what BillingManager reports. */
    static class Heard implements BillingManager.Callback {
        /**
         * Only setup, failure, cancel and consume codes are recorded; a successful purchase is
         * kept in bought instead.
         */
        final List<String> got = new CopyOnWriteArrayList<>();
        Purchase bought;
        public void onPurchaseFail(String m) { got.add("fail"); }
        public void onPurchaseSuccess(BillingResult r, List<Purchase> p) { bought = p.get(0); }
        public void onPurchaseCancel() { got.add("cancel"); }
        public void onConsumeFinished(BillingResult r, String t, Purchase p) { got.add("consumed " + r.getResponseCode()); }
        public void onQueryPurchaseFinished(Purchase p) {}
        public void onError(String m) {}
        public void onAcknowledgeFinished(BillingResult r, Purchase p) {}
        public void onBillingClientSetupFinished() { got.add("setup"); }
    }

    /**
     * A new recorder for each test, since JUnit builds a new instance per test method.
     */
    Heard heardBm = new Heard();

    BillingManager manager() {
        BillingManager bm = new BillingManager(game, heardBm);
        // The pump lets the billing client's setup finish, which adds "setup".
        Device.pump();
        return bm;
    }

    Purchase buy(BillingManager bm) throws Exception {
        BillingClient.setTestPurchaseApproved(true);
        // Details built from just a productId are enough to launch the flow for gem_60.
        bm.launchBillingFlow(BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails("{\"productId\":\"gem_60\"}")).build());
        Device.pump();
        // Set by onPurchaseSuccess during the pump; null if no purchase came back.
        return heardBm.bought;
    }

    @Test
    public void requestWhileDisconnectedReconnectsFirst() throws Exception {
        BillingManager bm = manager();
        Field f = BillingManager.class.getDeclaredField("isServiceConnected");
        f.setAccessible(true);
        // Forcing the flag off makes the next request go through the reconnect path.
        f.set(bm, false);
        long starts = logged("Start connection");
        List<String> skus = new CopyOnWriteArrayList<>();
        bm.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList("gem_60")).setType("inapp").build(),
                (r, list) -> skus.add(list.get(0).getSku()));
        // The query starts one new connection at once, before any pump.
        assertEquals(starts + 1, logged("Start connection"));
        Device.pump();
        // After the pump the query is answered and the connection flag is true again.
        assertEquals(Arrays.asList("gem_60"), skus);
        assertEquals(Arrays.asList("setup"), heardBm.got);
        assertTrue(f.getBoolean(bm));
    }

    @Test
    public void pendingTokenConsumedOnceThenFreedOnOk() throws Exception {
        BillingManager bm = manager();
        Purchase p = buy(bm);
        bm.consumeAsync(p);
        // The second consume of the same token, made while the first is pending, is not sent, so
        // only one consume result follows.
        bm.consumeAsync(p);
        Device.pump();
        assertEquals(Arrays.asList("setup", "consumed 0"), heardBm.got);
        bm.consumeAsync(p); // freed on OK: reaches the store again, which no longer owns it
        Device.pump();
        // Code 8 is the billing library's item-not-owned response, logged once by the third
        // consume.
        assertEquals(1, logged("code(8)"));
    }

    static Purchase fake(String order) throws Exception {
        // A purchase in state 0 with token "t" plus the order id and signature "s", which the
        // billing client does not own.
        return new Purchase("{\"orderId\":\"" + order + "\",\"purchaseToken\":\"t" + order + "\",\"productId\":\"gem_60\",\"purchaseState\":0}", "s");
    }

    @Test
    public void failedConsumeDoesNotKeepTokenPending() throws Exception {
        BillingManager bm = manager();
        Purchase p = fake("F1");
        bm.consumeAsync(p); // fails: the store does not own it
        Device.pump();
        bm.consumeAsync(p); // a fresh attempt must reach the store
        Device.pump();
        // Both attempts reached the store and both got code 8, so the failed token was not kept
        // pending.
        assertEquals(2, logged("code(8)"));
    }
}
