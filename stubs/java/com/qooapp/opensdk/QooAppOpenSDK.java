// Stand-in for the QooApp open SDK (com.qooapp.opensdk), not the real library.
// A local "store": products come from /store-products.json; purchase answers onCancel() unless a
// test calls setTestPurchaseApproved(true); bought items stay unconsumed until consume().
// Answers are posted to the main looper.
package com.qooapp.opensdk;

import android.app.Activity;

import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.StoreShelf;

public class QooAppOpenSDK {
    private static QooAppOpenSDK instance;
    private static boolean approved;
    /** Unconsumed purchases ("data" objects) of the device's account. */
    private final List<JSONObject> unconsumed = new ArrayList<>();
    private int purchaseCount;

    /** Test switch: true makes purchases pay, false (default) makes them answer onCancel(). */
    public static void setTestPurchaseApproved(boolean value) {
        approved = value;
    }

    public static void initialize(final QooAppCallback callback, final Activity activity) {
        if (activity == null) {
            StoreShelf.post(() -> callback.onError("{\"message\":\"activity is null\"}"));
            return;
        }
        if (instance == null) instance = new QooAppOpenSDK();
        StoreShelf.post(() -> callback.onSuccess(String.format("{\"package_name\":%s}", JSONObject.quote(activity.getPackageName()))));
    }

    /** Null before initialize. */
    public static QooAppOpenSDK getInstance() {
        return instance;
    }

    public void purchase(final PaymentCallback callback, Activity activity, String productId, String cpOrderId, String developerPayload) {
        if (StoreShelf.product(productId) == null) {
            StoreShelf.post(() -> callback.onError(String.format("{\"message\":%s}", JSONObject.quote("Unknown product " + productId))));
            return;
        }
        if (!approved) {
            StoreShelf.post(callback::onCancel);
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("purchase_id", "QOO-STANDIN-" + (++purchaseCount));
            data.put("product_id", productId);
            data.put("cpOrderId", cpOrderId);
            data.put("developer_payload", developerPayload);
            data.put("token", UUID.randomUUID().toString());
            synchronized (unconsumed) {
                unconsumed.add(data);
            }
            // not a real signature: a hash of the data
            final String rets = new JSONObject().put("data", data).put("signature", Integer.toHexString(data.toString().hashCode())).toString();
            StoreShelf.post(() -> callback.onComplete(rets));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void restorePurchases(final QooAppCallback callback) {
        final String rets;
        synchronized (unconsumed) {
            rets = String.format("{\"data\":%s}", new JSONArray(unconsumed));
        }
        StoreShelf.post(() -> callback.onSuccess(rets));
    }

    /** onSuccess for an unconsumed purchase of that id and token (it leaves), onError otherwise. */
    public void consume(final QooAppCallback callback, String purchaseId, String token) {
        boolean found = false;
        synchronized (unconsumed) {
            for (JSONObject p : unconsumed) {
                if (p.optString("purchase_id").equals(purchaseId) && p.optString("token").equals(token)) {
                    found = unconsumed.remove(p);
                    break;
                }
            }
        }
        final String rets = String.format("{\"purchase_id\":%s}", JSONObject.quote(purchaseId));
        if (found) {
            StoreShelf.post(() -> callback.onSuccess(rets));
        } else {
            StoreShelf.post(() -> callback.onError(rets));
        }
    }
}
