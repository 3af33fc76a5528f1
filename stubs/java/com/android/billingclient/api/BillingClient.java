// Stand-in for Google Play Billing 3.x (com.android.billingclient.api), not the real library.
// A local "store": products come from /store-products.json; a billing flow answers USER_CANCELED
// unless a test calls setTestPurchaseApproved(true); bought items stay owned until consumed.
// Answers are posted to the main looper, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import standin.StoreShelf;

public class BillingClient {
    public @interface BillingResponseCode {
        /**
         * Only codes 0 to 8 are declared here, while the real library also has negative codes such
         * as SERVICE_DISCONNECTED (-1) and FEATURE_NOT_SUPPORTED (-2).
         */
        int OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
                DEVELOPER_ERROR = 5, ERROR = 6, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static boolean approved;
    /** Owned (unconsumed) purchases of the device's account, kept across clients. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static int orderCount;

    /** Test switch: true makes billing flows pay, false (default) makes them answer USER_CANCELED. */
    public static void setTestPurchaseApproved(boolean value) {
        approved = value;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * The builder checks nothing here, while the real builder throws when
         * enablePendingPurchases was not called.
         */
        public BillingClient build() { return new BillingClient(context, listener); }
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * Setup always answers OK and no method checks ready, unlike the real client, which can fail
     * to bind or lose its connection and then answers SERVICE_DISCONNECTED.
     */
    public void startConnection(final BillingClientStateListener l) {
        ready = true;
        StoreShelf.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        final BillingResult r;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (owned) {
            if (sku == null || StoreShelf.product(sku) == null) {
                r = result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product " + sku);
            } else if (!approved) {
                r = result(BillingResponseCode.USER_CANCELED, "User canceled");
            } else if (find(sku, null) != null) {
                r = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned " + sku);
            } else {
                r = result(BillingResponseCode.OK, "");
                bought.add(newPurchase(sku, params.obfuscatedAccountId));
                // Purchases live only in static memory, so they vanish with the process, unlike
                // the real store, which keeps them so that queryPurchases returns them after a
                // restart.
                owned.addAll(bought);
            }
        }
        StoreShelf.post(() -> listener.onPurchasesUpdated(r, r.getResponseCode() == BillingResponseCode.OK ? bought : null));
        return r;
    }

    private Purchase newPurchase(String sku, String accountId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.STANDIN-" + (++orderCount));
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.putOpt("obfuscatedAccountId", accountId);
            json.put("acknowledged", false);
            String data = json.toString();
            // not a real signature: a digest of the data, so it differs per purchase
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return new Purchase(data, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An owned purchase by sku or by token (the other one null). */
    private static Purchase find(String sku, String token) {
        for (Purchase p : owned) {
            if (p.getSku().equals(sku) || p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String id : params.getSkusList()) {
            JSONObject p = StoreShelf.product(id);
            if (p == null) continue;
            try {
                list.add(new SkuDetails(p.put("type", params.getSkuType()).toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        StoreShelf.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            // all stand-in products are in-app products
            List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
        final String token = params.getPurchaseToken();
        final BillingResult r = settle(token, true);
        StoreShelf.post(() -> l.onConsumeResponse(r, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        // Acknowledging changes nothing: the stored JSON keeps acknowledged false, whereas the
        // real store marks the purchase as acknowledged.
        final BillingResult r = settle(params.getPurchaseToken(), false);
        StoreShelf.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    /** OK for an owned token (consume: it leaves), ITEM_NOT_OWNED otherwise. */
    private static BillingResult settle(String token, boolean consume) {
        synchronized (owned) {
            Purchase p = find(null, token);
            if (p == null) return result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned " + token);
            if (consume) owned.remove(p);
            return result(BillingResponseCode.OK, "");
        }
    }
}
