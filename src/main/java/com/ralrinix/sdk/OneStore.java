/*
 * Bridges the ONE store in-app billing client to the SDK's event channel. A single instance is
 * built once through getInstance(activity) and owns a PurchaseManager that reports back through
 * the Callback methods here. Connection setup marks the instance ready and creates the consume
 * service. Purchase updates, login or install prompts and errors are turned into content and
 * passed to dispatchEvent, and each updated purchase is queued for consumption until a successful
 * consume removes it. Product queries fill a cache that later price lookups read, and pay launches
 * the purchase flow either at once or through startConnection.
 */
package com.ralrinix.sdk;

import android.app.Activity;

import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.ralrinix.sdk.onestore.PurchaseManager;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OneStore extends ThridFunctionBase implements PurchaseManager.Callback {
    protected static OneStore _instance = null;
    private Activity mActivity;
    private PurchaseManager mPurchaseManager;
    /** 是否连接了支付服务的标识 */
    private boolean isServiceConnected;
    /**
     * Filled only by successful product detail queries in getSkuDetailJson, so getPriceProperty
     * finds nothing for an id until one of those queries has returned it.
     */
    protected Map<String, ProductDetail> productDetailsMap = new HashMap<>();

    protected OneStore(Activity activity) {
        super("onestore_result");
        mActivity = activity;
        mPurchaseManager = new PurchaseManager(activity, this);
    }

    /**
     * Returns null until getInstance(Activity) has run, and again after destroy clears the
     * instance.
     */
    public synchronized static OneStore getInstance() {
        if (_instance == null) {
            return null;
        }
        return _instance;
    }

    /**
     * Only the first call's activity is used; later calls return the existing instance whatever
     * activity they pass.
     */
    public synchronized static OneStore getInstance(Activity activity) {
        if (_instance == null) {
            LLXD_Logger.info(String.format("OneStore Initialization(Activity:%s)", activity));
            _instance = new OneStore(activity);
        }
        return getInstance();
    }

    @Override
    public void onPurchaseClientSetupFinished() {
        // The flag lets pay skip startConnection from now on. The consume service is created here
        // with this manager so that later no-argument getInstance calls on it, as in
        // onConsumeFinished, find an instance instead of throwing Error.
        isServiceConnected = true;
        setIsInit(true);
        OneStoreConsumeService.getInstance(mPurchaseManager);
    }

    @Override
    public void onPurchaseUpdated(IapResult result, List<PurchaseData> purchases) {
        // Each purchase is dispatched with the batch's single response code and its own JSON, then
        // queued; the consume service ignores an order id it already holds.
        for (PurchaseData data : purchases) {
            dispatchEvent(generateContent(result.getResponseCode(), data.getOriginalJson()));
            OneStoreConsumeService.getInstance(mPurchaseManager).addPurchase(data);
        }
    }

    @Override
    public void onPurchaseUpdated(List<PurchaseData> purchases) {
    }

    @Override
    public void onAcknowledgeFinished(PurchaseData purchaseData, IapResult iapResult) {
    }

    @Override
    public void onConsumeFinished(PurchaseData purchaseData, IapResult iapResult) {
        // Only a successful consume removes the purchase from the queue; a failed one stays and is
        // sent again on the consume thread's next pass. The logged developer payload is the
        // tradeNo that pay set.
        if (iapResult.isSuccess()) {
            OneStoreConsumeService.getInstance().removePurchase(purchaseData);
            LLXD_Logger.debug(String.format(" Consume purchase (%s) success", purchaseData.getDeveloperPayload()));
        } else {
            LLXD_Logger.debug(String.format(" Consume purchase (%s) fail", iapResult.getMessage()));
        }
    }

    @Override
    public void onNeedLogin() {
        // Code 1 marks these notices; the login flow is launched right after, and its response is
        // not used.
        dispatchEvent(generateContent(1, "Need to log in one"));
        mPurchaseManager.launchLoginFlow(new IapResultListener() {
            @Override
            public void onResponse(IapResult iapResult) {

            }
        });
    }

    @Override
    public void onNeedUpdate() {
        dispatchEvent(generateContent(1, "Need to install the one store"));
        mPurchaseManager.launchUpdateOrInstall(new IapResultListener() {
            @Override
            public void onResponse(IapResult iapResult) {}
        });
    }

    @Override
    public void onError(String msg) {
        dispatchEvent(generateContent(1, msg));
    }

    // 获取商品价格
    public PriceProperty getPriceProperty(String productId) {
        // Reports through the result object rather than by throwing: success is false with a
        // message when the id is not cached, otherwise the title, micro-unit amount and currency
        // code are copied.
        PriceProperty pp = new PriceProperty();
        if (productDetailsMap == null) {
            pp.setSuccess(false);
            pp.setMessage("暂未获取到 onestore 中相关数据");
            return pp;
        }
        if (!productDetailsMap.containsKey(productId)){
            pp.setSuccess(false);
            pp.setMessage("商品列表中未包含"+ productId +"商品");
            return pp;
        }
        ProductDetail pd = productDetailsMap.get(productId);
        pp.setSuccess(true);
        pp.setTitle(pd.getTitle());
        // The detail holds the amount in micro-units as a string, so a price of 1200 arrives as
        // "1200000000".
        pp.setPriceAmountMicros(Long.parseLong(pd.getPriceAmountMicros()));
        pp.setPriceCurrencyCode(pd.getPriceCurrencyCode());
        LLXD_Logger.info(pp.toString());
        return pp;
    }

    public void getSkuDetailJson(String[] productIds, final LLXD_Callback callback) {
        // Both early returns answer through the callback with -3108; the same code is used when
        // the query itself fails.
        if (!isInit()) {
            callback.result(generateCallbackContent(-3108, "OneStore Service is not connected, wait and try again"));
            return;
        }
        if (productIds.length == 0) {
            callback.result(generateCallbackContent(-3108, "The product list is empty"));
            return;
        }
        mPurchaseManager.queryProductDetailAsync(Arrays.asList(productIds), "inapp", new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> productDetails) {
                if (!iapResult.isSuccess()) {
                    callback.result(generateCallbackContent(-3108, "The product list query failed"));
                    return;
                }
                JSONObject json = new JSONObject();
                for (ProductDetail pd : productDetails) {
                    try {
                        JSONObject pdJson = new JSONObject(pd.getOriginalJson());
                        // Each product's JSON gains a display price joining currency code and
                        // price, for example KRW and 1200 give "KRW 1200", plus snake_case copies
                        // of the micro amount and the currency code.
                        pdJson.put("price", String.format("%s %s", pdJson.getString("priceCurrencyCode"), pdJson.getString("price")));
                        pdJson.put("price_amount_micros", pdJson.getString("priceAmountMicros"));//商品底价
                        pdJson.put("price_currency_code", pdJson.getString("priceCurrencyCode"));//底价编号
                        json.putOpt(pd.getProductId(), pdJson);
                        productDetailsMap.put(pd.getProductId(), pd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.result(generateCallbackContent(0, json));
            }
        });
    }

    public void queryPurchases() {

    }

    public void pay(final String tradeInfo) throws Exception {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Fields used from the order: productIdentifier as the product id, productName
                // defaulting to empty, and tradeNo as the developer payload that the consume log
                // later prints.
                JSONObject order = null;
                try {
                    order = new JSONObject(tradeInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                        .setProductId(order.optString("productIdentifier"))
                        .setProductName(order.optString("productName",""))
                        .setProductType("inapp")
                        .setDeveloperPayload(order.optString("tradeNo"))
                        .build();
                mPurchaseManager.launchPurchaseFlow(purchaseFlowParams);
            }
        };
        // Without a connection the flow is handed to startConnection instead of running now.
        if (this.isServiceConnected) {
            runnable.run();
        } else {
            mPurchaseManager.startConnection(runnable);
        }
    }

    public void onResume() {
        LLXD_Logger.info(" ----------------------------OneStore onResume");
        queryPurchases();
    }

    /**
     * Clears the consume thread's working flag and the singleton, so the next
     * getInstance(activity) builds a fresh instance and manager.
     */
    public void destroy() {
        if (OneStoreConsumeService.getInstance() != null)
            OneStoreConsumeService.getInstance().setIsWorking(false);
        _instance = null;
    }
}
