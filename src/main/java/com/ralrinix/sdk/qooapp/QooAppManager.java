/*
 * Wraps the QooApp open SDK for in-app purchases and reports each outcome through Callback. The
 * constructor initializes the SDK only when a stored flag records an earlier successful
 * initialization; otherwise the first purchase triggers it via tryInitAndCall. A successful init
 * sets isQooInit, stores the flag and notifies the callback before any deferred work runs.
 * queryNotConsumed and consume call the SDK directly, and results travel as QooPurchaseData.
 */
package com.ralrinix.sdk.qooapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralrinix.sdk.SDK_T;
import com.ralrinix.sdk.util.LLXD_Logger;
import com.qooapp.opensdk.QooAppOpenSDK;
import com.qooapp.opensdk.common.PaymentCallback;
import com.qooapp.opensdk.common.QooAppCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QooAppManager {

    /**
     * Set true only by the initialize success handler and never reset to false in this class.
     */
    private boolean isQooInit;
    private Activity mActivity;
    /**
     * Receives every result, including init success, and is called without null checks.
     */
    private Callback mCallback;

    public interface InitCallback {
        void onSuccess(String rets);
        void onError(String error);
    }

    public interface Callback {
        void onQooAppConnectSuccess(String rets);
        void onPurchaseSuccess(QooPurchaseData purchaseData);
        void onPurchaseFail(String error);
        void onPurchaseCancel(String error);
        void onQuerySuccess(QooPurchaseData purchaseData);
        void onConsumeSuccess(QooPurchaseData purchaseData);
        void onConsumeFail();
    }

    public QooAppManager(Activity mainActivity, Callback callback) {
        mActivity = mainActivity;
        mCallback = callback;
        // Without the stored flag the constructor does nothing more, and initialization waits for
        // the first purchase.
        if (!getQooAuthorize()) {
            return;
        }
        // The handlers can stay empty because onInit itself updates the flags and notifies
        // mCallback.
        this.onInit(new InitCallback() {
            @Override
            public void onSuccess(String rets) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Runs the action at once when initialized; otherwise it initializes first and runs the action
     * only on success.
     */
    protected void tryInitAndCall(final Runnable functionRunnable) {
        if (isQooInit) {
            functionRunnable.run();
        } else {
            new Runnable(){
                @Override
                public void run() {
                    QooAppManager.this.onInit(new InitCallback() {
                        @Override
                        public void onSuccess(String rets) {
                            functionRunnable.run();
                        }

                        @Override
                        public void onError(String error) {
                            // An init failure is reported as a purchase failure, and the action is
                            // dropped.
                            mCallback.onPurchaseFail(error);
                        }
                    });
                }
            }.run();
        }
    }

    /**
     * On success both flags are set before any callback, so a deferred action sees the manager as
     * initialized. On error nothing changes and mCallback is not told.
     */
    protected void onInit(final InitCallback initCallback) {
        QooAppOpenSDK.initialize(new QooAppCallback() {
            @Override
            public void onSuccess(String rets) {
                isQooInit = true;
                setQooAuthorize(true);
                mCallback.onQooAppConnectSuccess(rets);
                initCallback.onSuccess(rets);
                LLXD_Logger.info(String.format("QooApp initialize Success(%s)", rets));
            }

            @Override
            public void onError(String error) {
                initCallback.onError(error);
                LLXD_Logger.error(String.format("QooApp initialize Error(%s)", error));
            }
        }, mActivity);
    }

    /**
     * The SDK purchase is hosted by the activity from SDK_T, not by the activity given to the
     * constructor.
     */
    public void purchase(final String productId, final String cpOrderId, final String developerPayload) {
        this.tryInitAndCall(new Runnable(){
            @Override
            public void run() {
                QooAppOpenSDK.getInstance().purchase(new PaymentCallback() {
                    @Override
                    public void onComplete(String rets) {
                        try {
                            // If the completion string is not valid JSON, the stack trace is
                            // printed and no callback fires.
                            mCallback.onPurchaseSuccess(new QooPurchaseData(rets));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        mCallback.onPurchaseFail(error);
                        LLXD_Logger.error(String.format("QooApp purchase Error(%s)", error));
                    }

                    @Override
                    public void onCancel() {
                        mCallback.onPurchaseCancel("QooApp purchase Cancel");
                        LLXD_Logger.error("QooApp purchase Cancel");
                    }
                }, SDK_T.getInstance().getHtmlActivity(), productId, cpOrderId, developerPayload);
            }
        });
    }
    /**
     * Reports each unconsumed purchase as its own onQuerySuccess call. An empty list gives no
     * callback, and errors are only logged.
     */
    public void queryNotConsumed() {
        QooAppOpenSDK.getInstance().restorePurchases(new QooAppCallback() {
            @Override
            public void onSuccess(String rets) {
                try {
                    LLXD_Logger.info(String.format("QooApp restorePurchases Success(%s)", rets));

                    JSONArray jsonArray = (new JSONObject(rets)).optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Each entry is rewrapped because QooPurchaseData reads a top-level data
                        // object, e.g. {"purchase_id":"p1"} becomes {"data":{"purchase_id":"p1"}}.
                        JSONObject newObj = new JSONObject();
                        newObj.put("data", obj);

                        mCallback.onQuerySuccess(new QooPurchaseData(newObj.toString()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                LLXD_Logger.error(String.format("QooApp restorePurchases Error(%s)", error));
            }
        });
    }

    /**
     * Sends the purchase's id and token and hands the same object back on success, so the caller
     * can match the result.
     */
    public void consume(final QooPurchaseData purchaseData) {
        QooAppOpenSDK.getInstance().consume(new QooAppCallback() {
            @Override
            public void onSuccess(String rets) {
                LLXD_Logger.info(String.format("QooApp consume Success(%s)", rets));
                mCallback.onConsumeSuccess(purchaseData);
            }

            @Override
            public void onError(String error) {
                LLXD_Logger.error(String.format("QooApp consume Error(%s)", error));
                mCallback.onConsumeFail();
            }
        }, purchaseData.getPurchaseId(), purchaseData.getToken());
    }

    /**
     * Reads the key that onInit writes, and returns false when the key has never been written.
     */
    protected boolean getQooAuthorize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        return prefs.getBoolean("QOO_IS_AUTHORIZE", false);
    }

    protected boolean setQooAuthorize(boolean authorized) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("QOO_IS_AUTHORIZE", authorized);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

}
