/*
 * Holds one purchase record parsed from JSON shaped as {"data": {...}, "signature": ...} and keeps
 * the raw text. The getters read their fields from the inner data object.
 */
package com.ralrinix.sdk.qooapp;

import org.json.JSONException;
import org.json.JSONObject;

public class QooPurchaseData {

    private final String originalJson;

    private final String signature;
    private final JSONObject parsedJson;

    public QooPurchaseData(String itemJsonData) throws JSONException {
        this(itemJsonData, null);
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public QooPurchaseData(String itemJsonData, String optSignature) throws JSONException {
        originalJson = itemJsonData;
        JSONObject jsonObjectParent = new JSONObject(originalJson);
        parsedJson = jsonObjectParent.optJSONObject("data");
        signature = jsonObjectParent.optString("signature");
    }

    /**
     * optString yields an empty string for a missing key, e.g. with no token field getToken
     * returns "".
     */
    public String getPurchaseId() {
        return parsedJson.optString("purchase_id");
    }

    public String getProductId() {
        return parsedJson.optString("product_id");
    }

    public String getOrderId() {
        return parsedJson.optString("cpOrderId");
    }

    public String getToken() {
        return parsedJson.optString("token");
    }

    public String getOriginalJson() {
        return originalJson;
    }

}
