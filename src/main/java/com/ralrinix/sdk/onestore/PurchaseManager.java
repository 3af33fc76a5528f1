/*
 * Drives one ONE store PurchaseClient. The constructor builds the client with this object as the
 * purchases listener and connects at once, calling onPurchaseClientSetupFinished after that first
 * connection succeeds. The purchase, product-query and consume requests go through
 * executeServiceRequest, which runs a request at once while isServiceConnected is set and
 * otherwise connects first and runs it on success. Failed connects and failed purchase updates
 * both pass through handleErrorCode, which turns them into Callback calls. Login and update flows
 * call the client directly, with no connection check.
 */
package com.ralrinix.sdk.onestore;

import android.app.Activity;

import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClient.ResponseCode;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.ralrinix.sdk.SDK_T;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.List;

/**
 * Wraps one ONE store PurchaseClient for the SDK (the twin of google.BillingManager), sends its
 * outcomes to a single Callback, and reconnects on demand when a request finds the service
 * disconnected.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    private PurchaseClient mPurchaseClient;
    private Callback mCallback;
    private Activity mActivity;
    /** Service 是否连接 */
    private boolean isServiceConnected;

    public PurchaseManager(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
        mPurchaseClient = PurchaseClient.newBuilder(activity).setListener(this).build();
        // This setup task runs only if the first connect succeeds; a failed connect goes to
        // handleErrorCode instead. Later reconnects pass their own tasks, so
        // onPurchaseClientSetupFinished is not called again.
        startConnection(new Runnable() {
            @Override
            public void run() {
                LLXD_Logger.debug("PurchaseClient: Connection successful...");
                mCallback.onPurchaseClientSetupFinished();
            }
        });
    }

    /** Runnable 为连接Service之后需要执行的任务 */
    public void startConnection(final Runnable callback) {
        LLXD_Logger.debug("PurchaseClient: Start connection...");
        // Each call registers a fresh state listener; the connected flag changes only inside these
        // listener callbacks.
        mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                LLXD_Logger.debug(String.format("PurchaseClient: Connection code(%d)  result(%s)", iapResult.getResponseCode(), iapResult.getMessage()));
                // The flag is set before the pending task runs, so a request made from inside that
                // task runs directly without another connect.
                if (iapResult.isSuccess()) {
                    isServiceConnected = true;
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    // On a failed connect the pending task is dropped, and the caller hears of it
                    // only through the Callback.
                    handleErrorCode(iapResult);
                }
            }

            @Override
            public void onServiceDisconnected() {
                LLXD_Logger.debug("PurchaseClient: Disconnected...");
                // Clearing the flag makes the next request reconnect before it runs.
                isServiceConnected = false;
            }
        });
    }

    /** 执行 Service 请求 */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // A request made while disconnected waits for the connect, and never runs if that
            // connect fails.
            startConnection(runnable);
        }
    }

    /** Login and update needs go to the Callback; any other failure is reported through onError. */
    private void handleErrorCode(IapResult iapResult) {
        LLXD_Logger.warn(String.format("PurchaseClient: handleErrorCode code(%d)  message(%s)", iapResult.getResponseCode(), iapResult.getMessage()));
        // For example, RESULT_USER_CANCELED reaches onError as "OneStore purchase cancel". A code
        // not listed here gives "OneStore fail code(n)  message(...)" with the client's code and
        // message.
        switch (iapResult.getResponseCode()) {
            case ResponseCode.RESULT_NEED_LOGIN:
                mCallback.onNeedLogin();
                break;
            case ResponseCode.RESULT_NEED_UPDATE:
                mCallback.onNeedUpdate();
                break;
            case ResponseCode.RESULT_USER_CANCELED:
                mCallback.onError("OneStore purchase cancel");
                break;
            default:
                mCallback.onError(String.format("OneStore fail code(%d)  message(%s)", iapResult.getResponseCode(), iapResult.getMessage()));
        }
    }

    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
        // A success with a null list is treated as a failure: handleErrorCode matches none of its
        // cases and reports it through onError.
        if (iapResult.isSuccess() && purchases != null) {
            mCallback.onPurchaseUpdated(iapResult, purchases);
        } else {
            handleErrorCode(iapResult);
        }
    }

    public void launchPurchaseFlow(final PurchaseFlowParams params) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The flow is launched on the SDK's HTML activity, which SDK_T.getInstance()
                // supplies at the moment the request runs.
                mPurchaseClient.launchPurchaseFlow(SDK_T.getInstance().getHtmlActivity(), params);
            }
        });
    }

    public void queryProductDetailAsync(final List<String> productIds, final String productType, final ProductDetailsListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The params are built inside the task, so a deferred request still uses the ids
                // and type passed by the caller.
                ProductDetailsParams params = ProductDetailsParams.newBuilder().setProductIdList(productIds).setProductType(productType).build();
                mPurchaseClient.queryProductDetailsAsync(params, listener);
            }
        });
    }

    public void consumeAsync(final PurchaseData purchaseData) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build();
                // The consume result, success or failure, goes straight to onConsumeFinished and
                // does not pass through handleErrorCode.
                mPurchaseClient.consumeAsync(params, new ConsumeListener() {
                    @Override
                    public void onConsumeResponse(IapResult iapResult, PurchaseData data) {
                        // the caller's own object, so the consume queue can drop it
                        mCallback.onConsumeFinished(purchaseData, iapResult);
                    }
                });
            }
        });
    }

    public void launchLoginFlow(final IapResultListener listener) {
        // Unlike the requests above, this call and launchUpdateOrInstall skip
        // executeServiceRequest; their outcome goes only to the given listener.
        mPurchaseClient.launchLoginFlowAsync(SDK_T.getInstance().getHtmlActivity(), listener);
    }

    public void launchUpdateOrInstall(final IapResultListener listener) {
        mPurchaseClient.launchUpdateOrInstallFlow(SDK_T.getInstance().getHtmlActivity(), listener);
    }

    /** Receives every ONE store outcome. */
    public interface Callback {
        void onPurchaseClientSetupFinished();

        /**
         * Called only for a successful update whose purchase list is not null.
         */
        void onPurchaseUpdated(IapResult iapResult, List<PurchaseData> purchases);

        void onPurchaseUpdated(List<PurchaseData> purchases);

        void onAcknowledgeFinished(PurchaseData purchaseData, IapResult iapResult);

        void onConsumeFinished(PurchaseData purchaseData, IapResult iapResult);

        /**
         * Reached through handleErrorCode when a connect or purchase result carries
         * RESULT_NEED_LOGIN.
         */
        void onNeedLogin();

        void onNeedUpdate();

        /**
         * Receives the text built in handleErrorCode, including the user-cancel case.
         */
        void onError(String msg);
    }
}
