// Stand-in for the ONE store IAP SDK (com.gaa.sdk.iap), not the real library.
// A local "store": products come from /store-products.json; a purchase flow answers
// RESULT_USER_CANCELED unless a test calls setTestPurchaseApproved(true); bought items stay owned
// until consumed. Answers are posted to the main looper.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import standin.StoreShelf;

public class PurchaseClient {
    public @interface ResponseCode {
        int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ITEM_ALREADY_OWNED = 7,
                RESULT_ITEM_NOT_OWNED = 8, RESULT_NEED_LOGIN = 10, RESULT_NEED_UPDATE = 11;
    }

    private static boolean approved;
    /** Owned (unconsumed) purchases of the device's account, kept across clients. */
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static int orderCount;

    /** Test switch: true makes purchase flows pay, false (default) makes them answer RESULT_USER_CANCELED. */
    public static void setTestPurchaseApproved(boolean value) {
        approved = value;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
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

        public PurchaseClient build() { return new PurchaseClient(context, listener); }
    }

    private static IapResult ok() {
        return new IapResult(ResponseCode.RESULT_OK, "");
    }

    public void startConnection(final PurchaseClientStateListener l) {
        // Setup always answers RESULT_OK, so RESULT_NEED_LOGIN and RESULT_NEED_UPDATE never arise
        // here, though the real SDK can answer with them.
        StoreShelf.post(() -> l.onSetupFinished(ok()));
    }

    public void launchLoginFlowAsync(Activity activity, final IapResultListener l) {
        // No sign-in screen opens and the answer is always RESULT_OK, unlike the real SDK, which
        // shows the store's login.
        StoreShelf.post(() -> l.onResponse(ok()));
    }

    public void launchUpdateOrInstallFlow(Activity activity, final IapResultListener l) {
        // Nothing is installed or updated and the answer is always RESULT_OK, where the real SDK
        // opens the store app's install or update flow.
        StoreShelf.post(() -> l.onResponse(ok()));
    }

    /**
     * No payment screen opens and the activity is unused; the outcome comes only from the test
     * switch and the owned list.
     */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        final String id = params.getProductId();
        final IapResult r;
        final List<PurchaseData> bought = new ArrayList<>();
        synchronized (owned) {
            if (StoreShelf.product(id) == null) {
                r = new IapResult(ResponseCode.RESULT_ITEM_UNAVAILABLE, "Unknown product " + id);
            } else if (!approved) {
                r = new IapResult(ResponseCode.RESULT_USER_CANCELED, "User canceled");
            } else if (find(id, null) != null) {
                r = new IapResult(ResponseCode.RESULT_ITEM_ALREADY_OWNED, "Item already owned " + id);
            } else {
                r = ok();
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderId", "ONESTORE-STANDIN-" + (++orderCount));
                    json.put("packageName", context.getPackageName());
                    json.put("productId", id);
                    json.put("purchaseTime", System.currentTimeMillis());
                    json.put("purchaseId", UUID.randomUUID().toString());
                    json.put("purchaseToken", UUID.randomUUID().toString());
                    json.put("developerPayload", params.getDeveloperPayload());
                    json.put("purchaseState", 0);
                    bought.add(new PurchaseData(json.toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                owned.addAll(bought);
            }
        }
        StoreShelf.post(() -> listener.onPurchasesUpdated(r, r.isSuccess() ? bought : null));
        return r;
    }

    /** An owned purchase by product id or by token (the other one null). */
    private static PurchaseData find(String id, String token) {
        for (PurchaseData p : owned) {
            if (p.getProductId().equals(id) || p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener l) {
        final List<ProductDetail> list = new ArrayList<>();
        for (String id : params.getProductIdList()) {
            JSONObject p = StoreShelf.product(id);
            if (p == null) continue;
            try {
                JSONObject json = new JSONObject();
                json.put("productId", id);
                json.put("type", params.getProductType());
                json.put("title", p.getString("title"));
                json.put("price", p.getString("price"));
                json.put("priceAmountMicros", String.valueOf(p.getLong("price_amount_micros")));
                json.put("priceCurrencyCode", p.getString("price_currency_code"));
                list.add(new ProductDetail(json.toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        StoreShelf.post(() -> l.onProductDetailsResponse(ok(), list));
    }

    /** OK for an owned purchase (it leaves), RESULT_ITEM_NOT_OWNED otherwise. */
    public void consumeAsync(ConsumeParams params, final ConsumeListener l) {
        final PurchaseData data = params.getPurchaseData();
        final IapResult r;
        synchronized (owned) {
            PurchaseData p = find(null, data.getPurchaseToken());
            r = p != null && owned.remove(p) ? ok()
                    : new IapResult(ResponseCode.RESULT_ITEM_NOT_OWNED, "Item not owned " + data.getPurchaseToken());
        }
        StoreShelf.post(() -> l.onConsumeResponse(r, data));
    }
}
