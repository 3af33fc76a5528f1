/*
 * Bridges the QooApp purchase manager to the SDK's event channel through a single instance built
 * by getInstance(activity). Once the manager reports a connection, the consume service is created
 * with it and unconsumed purchases are queried, each one found being queued through
 * onQuerySuccess. Purchase outcomes are dispatched with code 0 for success, -1 for failure and -2
 * for cancel, and a successful purchase is also queued. A successful consume removes the purchase
 * from the queue.
 */
package com.ralrinix.sdk;

import android.app.Activity;

import com.ralrinix.sdk.qooapp.QooAppManager;
import com.ralrinix.sdk.qooapp.QooPurchaseData;
import com.ralrinix.sdk.util.LLXD_Logger;

import org.json.JSONException;
import org.json.JSONObject;

class QooApp extends ThridFunctionBase implements QooAppManager.Callback {
    protected static QooApp _instance = null;
    private Activity mActivity;
    private QooAppManager qooAppManager;

    public synchronized static QooApp getInstance() {
        if (_instance == null) {
            return null;
        }
        return _instance;
    }

    public synchronized static QooApp getInstance(Activity activity) {
        if (_instance == null) {
            LLXD_Logger.info(String.format("LLXD_QooApp Initialization(Activity:%s)", activity));
            _instance = new QooApp(activity);
        }
        return getInstance();
    }

    protected QooApp(Activity activity) {
        super("qoo_result");
        mActivity = activity;
        qooAppManager = new QooAppManager(activity, this);
    }

    public void pay(String tradeInfo) {
        JSONObject order = null;
        try {
            order = new JSONObject(tradeInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads productIdentifier, tradeNo and developerPayload from the order JSON; missing
        // fields are passed as empty strings.
        qooAppManager.purchase(order.optString("productIdentifier"), order.optString("tradeNo"), order.optString("developerPayload"));
    }

    public void queryPurchases() {
        qooAppManager.queryNotConsumed();
    }

    @Override
    public void onQooAppConnectSuccess(String version) {
        // Creating the consume service with this manager has to come before the callbacks below,
        // which use its no-argument getInstance.
        QooAppConsumeService.getInstance(qooAppManager);
        queryPurchases();
    }

    @Override
    public void onQuerySuccess(QooPurchaseData purchase) {
        QooAppConsumeService.getInstance().addPurchase(purchase);
    }


    @Override
    public void onPurchaseSuccess(QooPurchaseData purchase) {
        dispatchEvent(generateContent(0, purchase.getOriginalJson()));
        QooAppConsumeService.getInstance().addPurchase(purchase);
    }

    @Override
    public void onPurchaseFail(String error) {
        dispatchEvent(generateContent(-1, error));
    }

    @Override
    public void onPurchaseCancel(String error) {
        dispatchEvent(generateContent(-2, error));
    }

    @Override
    public void onConsumeSuccess(QooPurchaseData purchase) {
        QooAppConsumeService.getInstance().removePurchase(purchase);
    }

    @Override
    public void onConsumeFail() {

    }
}
