/*
 * Connects the SDK to Google Play billing through BillingManager, acting as its callback. Setup
 * completion marks the instance initialised and queries purchases left from before. Product
 * queries fill skuDetailsMap, which getPriceProperty reads and pay refreshes. A pay call looks the
 * product up and launches the billing flow; BillingManager's purchase callbacks then send the
 * result to the page and hand each paid or found purchase to a consume queue created on first use.
 * destroy stops that queue's worker, ends the billing connection and drops the singleton.
 */
package com.ralrinix.sdk;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralrinix.sdk.google.BillingManager;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing (site 2) over google.BillingManager. Pay results go out under
 * "google_pay_result": 0 with generateGooglePayContent per purchase, -2 cancel, -1 failure. Paid
 * purchases are queued in GoogleBilling303ConsumeService, which consumes them once the page has
 * taken them.
 */
class GoogleBilling303 extends ThridFunctionBase implements BillingManager.Callback {
    /**
     * Null before getInstance(Activity) and after destroy.
     */
    protected static GoogleBilling303 _instance = null;
    private Activity mActivity;
    private BillingManager mBillingManager;
    private GoogleBilling303ConsumeService mConsumeService;
    /**
     * Keyed by product id. Entries come only from getSkuDetailJson and pay answers and are never
     * removed in this class, so a price stays readable after a later query leaves it out.
     */
    protected Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    protected GoogleBilling303(Activity activity) {
        super("google_pay_result");
        mActivity = activity;
        mBillingManager = new BillingManager(activity, this);
    }

    public synchronized static GoogleBilling303 getInstance() {
        return _instance;
    }

    public synchronized static GoogleBilling303 getInstance(Activity activity) {
        if (_instance == null) {
            LLXD_Logger.info(String.format("GoogleBilling303 Initialization(Activity:%s)", activity));
            _instance = new GoogleBilling303(activity);
        }
        return getInstance();
    }
    /** {"data": the purchase's original JSON as an object, "signature": its signature} */
    public static JSONObject generateGooglePayContent(Purchase purchase) {
        JSONObject content = new JSONObject();
        try {
            // The original JSON is nested as an object rather than a string. If it won't parse,
            // the error is printed and an empty object is returned, since the signature is put
            // only after it.
            content.put("data", new JSONObject(purchase.getOriginalJson()));
            content.put("signature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    private GoogleBilling303ConsumeService consumeService() {
        // Built on first need, from setup completion, a purchase or a query result, and tied to
        // this instance's BillingManager.
        if (mConsumeService == null) {
            mConsumeService = GoogleBilling303ConsumeService.getInstance(mBillingManager);
        }
        return mConsumeService;
    }

    private void querySkuDetails(List<String> productIds, SkuDetailsResponseListener listener) {
        // Only in-app (INAPP) products are queried, not subscriptions.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        mBillingManager.querySkuDetailsAsync(params, listener);
    }

    // 获取商品价格 (known after getSkuDetailJson has fetched it)
    public PriceProperty getPriceProperty(String productId) {
        PriceProperty pp = new PriceProperty();
        SkuDetails sd = skuDetailsMap.get(productId);
        // A product that was never fetched, or that the store didn't return, fails with a message
        // naming its id and with no price fields set.
        if (sd == null) {
            pp.setSuccess(false);
            pp.setMessage("商品列表中未包含" + productId + "商品");
            return pp;
        }
        pp.setSuccess(true);
        pp.setTitle(sd.getTitle());
        // Micros are millionths of the currency unit: a price of 0.99 comes back as 990000.
        pp.setPriceAmountMicros(sd.getPriceAmountMicros());
        pp.setPriceCurrencyCode(sd.getPriceCurrencyCode());
        LLXD_Logger.info(pp.toString());
        return pp;
    }

    public void getSkuDetailJson(String[] productIds, final LLXD_Callback callback) {
        // Before onBillingClientSetupFinished has run, the caller gets -3108 at once instead of a
        // queued query.
        if (!isInit()) {
            callback.result(generateCallbackContent(-3108, "Google Billing Service is not connected, wait and try again"));
            return;
        }
        if (productIds.length == 0) {
            callback.result(generateCallbackContent(-3108, "The product list is empty"));
            return;
        }
        querySkuDetails(Arrays.asList(productIds), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    callback.result(generateCallbackContent(-3108, "The product list query failed"));
                    return;
                }
                JSONObject json = new JSONObject();
                // For ids {"gem_60","gem_300"} the answer is {"gem_60":{...},"gem_300":{...}}
                // under code 0. An id the store doesn't return is simply absent, and a product
                // whose JSON won't parse is skipped without being cached.
                for (SkuDetails sd : list) {
                    try {
                        json.put(sd.getSku(), new JSONObject(sd.getOriginalJson()));
                        skuDetailsMap.put(sd.getSku(), sd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.result(generateCallbackContent(0, json));
            }
        });
    }

    /** tradeInfo: {productIdentifier, tradeNo, ...}; tradeNo goes with the purchase as obfuscatedAccountId. */
    public void pay(String tradeInfo) throws JSONException {
        // A missing productIdentifier or tradeNo becomes an empty string through optString, while
        // malformed tradeInfo throws JSONException to the caller.
        JSONObject order = new JSONObject(tradeInfo);
        final String productId = order.optString("productIdentifier");
        final String tradeNo = order.optString("tradeNo");
        querySkuDetails(Arrays.asList(productId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Failure covers a bad response code, a null list and an empty one; the event
                // carries the product id and the response code.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    dispatchEvent(generateContent(-1, String.format("Product(%s) not found, code(%d)", productId, billingResult.getResponseCode())));
                    return;
                }
                SkuDetails sd = list.get(0);
                skuDetailsMap.put(sd.getSku(), sd);
                mBillingManager.launchBillingFlow(BillingFlowParams.newBuilder().setSkuDetails(sd).setObfuscatedAccountId(tradeNo).build());
            }
        });
    }

    @Override
    public void onPurchaseFail(String msg) {
        dispatchEvent(generateContent(-1, msg));
    }

    @Override
    public void onPurchaseSuccess(BillingResult billingResult, List<Purchase> purchases) {
        // A null list sends nothing; otherwise every purchase gets its own code-0 event, sent
        // before it joins the consume queue.
        if (purchases == null) return;
        for (Purchase p : purchases) {
            dispatchEvent(generateContent(0, generateGooglePayContent(p).toString()));
            consumeService().addPurchase(p);
        }
    }

    @Override
    public void onPurchaseCancel() {
        dispatchEvent(generateContent(-2, "Google purchase cancel"));
    }

    @Override
    public void onConsumeFinished(BillingResult result, String token, Purchase purchase) {
        consumeService().onConsumeFinished(result, token, purchase);
    }

    @Override
    public void onQueryPurchaseFinished(Purchase purchase) {
        // Purchases found by a query are only queued, with no pay event of their own here.
        consumeService().addPurchase(purchase);
    }

    @Override
    public void onError(String msg) {
        dispatchEvent(generateContent(-1, msg));
    }

    @Override
    public void onAcknowledgeFinished(BillingResult billingResult, Purchase purchase) {
        LLXD_Logger.debug("GoogleBilling303 acknowledged " + purchase.getOrderId());
    }

    @Override
    public void onBillingClientSetupFinished() {
        setIsInit(true);
        // Creating the consume service here means it exists before the query below can report
        // purchases.
        consumeService();
        // purchases left unconsumed by an earlier run
        mBillingManager.queryPurchasesAsync();
    }

    public void onResume() {
        LLXD_Logger.info(" ----------------------------GoogleBilling303 onResume");
        // Each resume repeats the purchase query that setup ran first.
        mBillingManager.queryPurchasesAsync();
    }

    public void destroy() {
        // Only a consume service that was actually created is stopped; the billing connection is
        // ended in any case.
        if (mConsumeService != null)
            mConsumeService.setIsWorking(false);
        mBillingManager.endConnection();
        _instance = null;
    }
}
