/*
 * Wraps a Play Billing client for one activity and reports every outcome through a single
 * Callback. The constructor builds the client and connects at once, and each later request goes
 * through executeServiceRequest, which runs it only while the client is connected or after a
 * reconnect succeeds. Purchase results come back in onPurchasesUpdated, stored purchases come from
 * queryPurchasesAsync, and consumeAsync and acknowledgeAsync share one token set that keeps
 * duplicate requests for the same token out while one is pending.
 */
package com.ralrinix.sdk.google;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralrinix.sdk.SDK_T;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The manager registers itself as the client's purchases listener, so the result of every launched
 * billing flow arrives in onPurchasesUpdated below.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * 内购入口
     */
    public BillingClient mBillingClient;
    /**
     * Called from every result path with no null check, so it must be non-null for the life of the
     * manager.
     */
    private Callback mCallback;
    private Activity mActivity;
    /**
     * Service 是否连接
     */
    private boolean isServiceConnected;
    /**
     * Tokens whose consume or acknowledge request is pending; created lazily on first use and
     * shared by both operations, so a token waiting to be consumed also blocks an acknowledge for
     * it, and the reverse.
     */
    private Set<String> mTokenToBe;

    /**
     * Connecting starts here, so onBillingClientSetupFinished reaches the callback only if setup
     * answers OK; a failed setup is only logged.
     */
    public BillingManager(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
        // create billing client
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startConnection(new Runnable() {
            @Override
            public void run() {
                LLXD_Logger.debug("BillingClient: Connection successful...");
                mCallback.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * Runnable 为连接Service之后需要执行的任务
     */
    public void startConnection(final Runnable callback) {
        // The given Runnable runs only on an OK setup; on any other code it is dropped after
        // logging, and the caller hears nothing.
        LLXD_Logger.debug("BillingClient: Start connection...");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LLXD_Logger.debug(String.format("BillingClient: Connection code(%d)  result(%s)", billingResult.getResponseCode(), billingResult.getDebugMessage()));
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // This flag alone decides whether executeServiceRequest runs a request at once
                    // or reconnects first.
                    isServiceConnected = true;
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    handleErrorCode(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LLXD_Logger.debug("BillingClient: Disconnected...");
                // Clearing the flag makes the next request go through startConnection again
                // instead of calling a dead client.
                isServiceConnected = false;
            }
        });
    }

    public void endConnection() {
        //断开连接
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * 执行Billing Service请求
     */
    private void executeServiceRequest(Runnable runnable) {
        // A request made while disconnected is handed to startConnection as its success task, so
        // it runs once the new connection answers OK and is lost if that connection fails.
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(runnable);
        }
    }

    private void handleErrorCode(BillingResult billingResult) {
        // Only logs; no callback is fired here, so callers get no failure signal from this path.
        LLXD_Logger.warn(String.format("BillingClient: handleErrorCode code(%d)  message(%s)", billingResult.getResponseCode(), billingResult.getDebugMessage()));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK hands the purchases list to the callback, cancel has its own method, and every other
        // code becomes an onPurchaseFail message; for example ITEM_ALREADY_OWNED yields "Purchase
        // Fail code(7) message(The user already owns this item)".
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                mCallback.onPurchaseSuccess(billingResult, purchases);
                break;
            case BillingResponseCode.USER_CANCELED:
                mCallback.onPurchaseCancel();
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                mCallback.onPurchaseFail(String.format("Purchase Fail code(%d)  message(Google Play Console configured error , or signature error)", billingResult.getResponseCode()));
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                mCallback.onPurchaseFail(String.format("Purchase Fail code(%d)  message(The user already owns this item)", billingResult.getResponseCode()));
                break;
            default:
                mCallback.onPurchaseFail(String.format("Purchase Fail code(%d)  message(%s)", billingResult.getResponseCode(), billingResult.getDebugMessage()));
        }
        // Runs after every branch, OK included, so each purchase update is logged at warn level.
        handleErrorCode(billingResult);
    }

    public void launchBillingFlow(BillingFlowParams params) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The flow is launched from the activity returned by
                // SDK_T.getInstance().getHtmlActivity(), not from the activity passed to the
                // constructor.
                mBillingClient.launchBillingFlow(SDK_T.getInstance().getHtmlActivity(), params);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The caller's listener gets the details result directly; this method adds only
                // the connection check.
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void consumeAsync(final Purchase purchase) {
        // The first call creates the set and skips the lookup; later calls return early if the
        // token is already pending, e.g. two quick consumes of the same purchase send only one
        // request.
        if (mTokenToBe == null) {
            mTokenToBe = new HashSet<>();
        } else if (mTokenToBe.contains(purchase.getPurchaseToken())) {
            LLXD_Logger.info("Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokenToBe.add(purchase.getPurchaseToken());
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // The token leaves the set on every answer, and the callback hears
                        // failures too, so a failed consume can be tried afresh.
                        mTokenToBe.remove(purchase.getPurchaseToken());
                        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                            handleErrorCode(billingResult);
                        }
                        // The token given by the response is passed on together with the original
                        // Purchase so the callback can match them.
                        mCallback.onConsumeFinished(billingResult, purchaseToken, purchase);
                    }
                });
            }
        });
    }

    public void queryPurchasesAsync(final @BillingClient.SkuType String productType) {
        final long time = System.currentTimeMillis();
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // queryPurchases returns the client's cached purchases synchronously inside the
                // Runnable, so the callback runs on whatever thread runs the request.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(productType);
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    LLXD_Logger.info(productType + " - Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    for (Purchase purchase : result.getPurchasesList()) {
                        // Pending and unspecified purchases are skipped, so the callback sees only
                        // completed purchases, one call per purchase.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        // A non-OK result produces no callback and no log, so an empty answer and
                        // a failed query look the same to the caller.
                        mCallback.onQueryPurchaseFinished(purchase);
                    }
                }
            }
        });
    }

    public void queryPurchasesAsync() {
        // Collects the purchases of both types as they are reported, in-app first and then
        // subscriptions.
        final List<Purchase> result = new ArrayList<>();
        final long time = System.currentTimeMillis();
        final Runnable querySubscriptions = new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult subsResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (subsResult.getResponseCode() == BillingResponseCode.OK) {
                    LLXD_Logger.info("subs - Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    for (Purchase purchase : subsResult.getPurchasesList()) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        result.add(purchase);
                        mCallback.onQueryPurchaseFinished(purchase);
                    }
                }
            }
        };
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult inappResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (inappResult.getResponseCode() == BillingResponseCode.OK) {
                    LLXD_Logger.info("inapp - Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    for (Purchase purchase : inappResult.getPurchasesList()) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        result.add(purchase);
                        mCallback.onQueryPurchaseFinished(purchase);
                    }
                    // Subscriptions are queried only after the in-app query answers OK, so a
                    // failed in-app query also skips subscriptions.
                    querySubscriptions.run();
                }
            }
        });
    }

    public void acknowledgeAsync(final Purchase purchase) {
        // Same duplicate check as consumeAsync, on the same set, so a token pending either
        // operation is skipped here.
        if (mTokenToBe == null) {
            mTokenToBe = new HashSet<>();
        } else if (mTokenToBe.contains(purchase.getPurchaseToken())) {
            LLXD_Logger.info("Token was already scheduled to be acknowledged - skipping...");
            return;
        }
        mTokenToBe.add(purchase.getPurchaseToken());
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // The token leaves the set only on OK; on any other code it stays, so
                        // later acknowledge or consume calls for that purchase return early at the
                        // check above.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            mTokenToBe.remove(purchase.getPurchaseToken());
                            mCallback.onAcknowledgeFinished(billingResult, purchase);
                        } else {
                            // A failed acknowledge reaches the callback through onError with this
                            // fixed message, not through onAcknowledgeFinished, and the response
                            // code appears only in the log.
                            mCallback.onError("purchaseToken not equal");
                            handleErrorCode(billingResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives every result of the manager; each method is called from billing listener callbacks,
     * and onQueryPurchaseFinished fires once per completed purchase rather than once per query.
     */
    public interface Callback {
        void onPurchaseFail(String msg);

        void onPurchaseSuccess(BillingResult billingResult, List<Purchase> purchases);

        void onPurchaseCancel();

        void onConsumeFinished(BillingResult result, String token, Purchase purchase);

        void onQueryPurchaseFinished(Purchase purchase);

        void onError(String msg);

        void onAcknowledgeFinished(BillingResult billingResult, Purchase purchase);

        void onBillingClientSetupFinished();
    }
}
