// Stand-in for the ONE store IAP SDK ProductDetail, not the real library: reads the product JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetail {
    private final String originalJson;
    private final JSONObject json;

    public ProductDetail(String jsonProductDetail) throws JSONException {
        originalJson = jsonProductDetail;
        json = new JSONObject(jsonProductDetail);
    }

    public String getOriginalJson() { return originalJson; }

    public String getProductId() { return json.optString("productId"); }

    public String getTitle() { return json.optString("title"); }

    public String getPriceAmountMicros() { return json.optString("priceAmountMicros"); }

    public String getPriceCurrencyCode() { return json.optString("priceCurrencyCode"); }
}
