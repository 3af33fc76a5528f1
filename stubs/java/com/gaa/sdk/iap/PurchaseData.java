// Stand-in for the ONE store IAP SDK PurchaseData, not the real library: reads the purchase JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String originalJson;
    private final JSONObject json;

    public PurchaseData(String jsonPurchaseData) throws JSONException {
        originalJson = jsonPurchaseData;
        json = new JSONObject(jsonPurchaseData);
    }

    public String getOriginalJson() { return originalJson; }

    public String getOrderId() { return json.optString("orderId"); }

    public String getProductId() { return json.optString("productId"); }

    public String getDeveloperPayload() { return json.optString("developerPayload"); }

    public String getPurchaseToken() { return json.optString("purchaseToken"); }
}
