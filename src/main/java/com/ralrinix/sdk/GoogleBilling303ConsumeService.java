/*
 * Retries purchases that are still unconsumed on a background worker thread. Purchases are queued
 * by order ID, and each addition wakes the worker. The worker waits a growing delay and then hands
 * one purchase to the page script through googlePayMakeUp. When the script reports success through
 * result(), consumption is posted to the BillingManager. Its onConsumeFinished reply removes the
 * purchase on success and resets the backoff either way. The queue is guarded by lockByte, while
 * the bean in progress and periodIndex are shared between the worker and these callbacks without a
 * lock.
 */
package com.ralrinix.sdk;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ralrinix.sdk.google.BillingManager;
import com.ralrinix.sdk.util.BaseThread;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class GoogleBilling303ConsumeService extends BaseThread implements LLXD_Callback {
    /**
     * Shared instance. getInstance() throws an Error until getInstance(BillingManager) has created
     * it.
     */
    private static GoogleBilling303ConsumeService instance = null;
    /**
     * Zero-length array used only as the monitor for mPurchases. The worker's wait/notify uses the
     * instance monitor instead.
     */
    protected static byte[] lockByte = new byte[0];

    /**
     * Pending purchases, at most one per order ID. An entry stays here until a successful consume
     * removes it.
     */
    protected ArrayList<Purchase> mPurchases = new ArrayList<>();

    private BillingManager mBillingManager;

    /**
     * Seconds to sleep before each pass. periodIndex moves one step per pass and stops at the last
     * entry, so the waits run 5,5,5,10,10,10,15,15,15 seconds and then 20 seconds every pass until
     * something resets the index to 0.
     */
    private static int[] PERIODS = new int[]{5, 5, 5, 10, 10, 10, 15, 15, 15, 20, 20, 20};
    private int periodIndex = 0;

    /**
     * The purchase being retried, with its countdown. When this is null or the count is negative,
     * the next pass builds a fresh bean from the queue.
     */
    private ConsumingPurchaseBean consumingPurchaseBean;

    private GoogleBilling303ConsumeService(BillingManager billingManager) {
        super(true);
        this.mBillingManager = billingManager;
    }


    public static GoogleBilling303ConsumeService getInstance() {
        if (instance != null)
            return instance;
        throw new Error("First call must use GoogleBilling303ConsumeService.getInstance(BillingManager billingManager)");
    }

    /**
     * The first call must pass a BillingManager. Later calls return the running instance and
     * ignore the argument; one stopped by a teardown is replaced.
     */
    public static GoogleBilling303ConsumeService getInstance(BillingManager billingManager) {
        // A stopped instance is replaced rather than restarted, because a Thread object cannot be
        // started a second time.
        if (instance == null || !instance.getIsWorking()) {
            instance = new GoogleBilling303ConsumeService(billingManager);
        }
        return getInstance();
    }

    /**
     * Returns the live list, not a copy. The lock only covers handing out the reference, so
     * iterating callers copy it first, as run() does.
     */
    public ArrayList<Purchase> getPurchase() {
        synchronized (lockByte) {
            return this.mPurchases;
        }
    }

    public void addPurchases(ArrayList<Purchase> purchases) {
        synchronized (lockByte) {
            for (Purchase p : purchases) {
                addPurchase(p);
            }
        }
    }

    public void addPurchase(Purchase purchase) {
        synchronized (lockByte) {
            boolean containsFlag = false;
            for (Purchase p : this.mPurchases) {
                // Duplicates are matched by order ID. Re-adding a queued purchase only logs it,
                // but the worker is still started if needed and woken.
                if (p.getOrderId().equals(purchase.getOrderId())) {
                    LLXD_Logger.debug("GoogleBilling303ConsumeService already have Purchase : " + purchase.getOriginalJson());
                    containsFlag = true;
                }
            }
            if (!containsFlag) {
                LLXD_Logger.debug("GoogleBilling303ConsumeService add Purchase : " + purchase.getOriginalJson());
                this.mPurchases.add(purchase);
            }
            this.start();
        }
        synchronized (this) {
            // Wakes run() if it is blocked on an empty queue. This happens after the queue lock
            // has been released.
            this.notify();
        }
    }

    public boolean removePurchase(Purchase purchase) {
        synchronized (lockByte) {
            return this.mPurchases.remove(purchase);
        }
    }

    @Override
    public synchronized void start() {
        // Thread.start() throws IllegalThreadStateException when called twice. This check lets
        // addPurchase call start() on every add while the worker runs.
        if (isAlive()) return;
        super.start();
    }

    @Override
    public void run() {
        super.run();
        while (getIsWorking()) {
            // With an empty queue the worker blocks until addPurchase notifies. An interrupt is
            // logged, and the pass continues into the sleep.
            if (getPurchase().size() == 0) {
                try {
                    synchronized (this) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    LLXD_Logger.error("GoogleBilling303ConsumeService run error : " + e.getMessage());
                }
            }
            try {
                // Example: the first pass sleeps 5 s and moves periodIndex to 1. From the twelfth
                // pass on, the index stays at 11 and each wait is 20 s.
                Thread.sleep(PERIODS[periodIndex] * 1000);
                LLXD_Logger.info("GoogleBilling303ConsumeService run begin , Purchase list size: " + getPurchase().size()
                        + " ,waited " + PERIODS[periodIndex] + " seconds");
                periodIndex = Math.min(periodIndex + 1, PERIODS.length - 1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Iterates over a copy, so a removal by onConsumeFinished cannot disturb the loop.
            for (Purchase p : new ArrayList<>(getPurchase())) {
                // p is used only to seed a new bean, which is sent at once. Otherwise the bean's
                // own purchase is retried, whatever p is.
                if (consumingPurchaseBean == null || consumingPurchaseBean.consumingCount < 0) {
                    consumingPurchaseBean = new ConsumingPurchaseBean(p);
                    LLXD_Logger.info("GoogleBilling303ConsumeService consumingCount: " + consumingPurchaseBean.consumingCount + " ,periodIndex: " + periodIndex);
                    SDK_T.getInstance().evalJavascript(String.format(
                            "window.LLXDGAME_PASSPORT.googlePayMakeUp('%s', %s);",
                            GoogleBilling303.generateGooglePayContent(consumingPurchaseBean.purchase).toString(),
                            SDK_T.getInstance().registerCallback(this))
                    );
                } else {
                    consumingPurchaseBean.consumingCount--;
                    // Example: a count going 4→3 resends, 3→2 and 2→1 send nothing, and 1→0
                    // resends. Going 0→-1 leaves a Java remainder of -1, so nothing is sent and
                    // the next pass builds a new bean and sends again.
                    int mod = consumingPurchaseBean.consumingCount % 3;
                    LLXD_Logger.info("GoogleBilling303ConsumeService consumingCount: " + consumingPurchaseBean.consumingCount + " ,periodIndex: " + periodIndex);
                    if (mod == 0) {
                        // 重试补单
                        SDK_T.getInstance().evalJavascript(String.format(
                                "window.LLXDGAME_PASSPORT.googlePayMakeUp('%s', %s);",
                                GoogleBilling303.generateGooglePayContent(consumingPurchaseBean.purchase).toString(),
                                SDK_T.getInstance().registerCallback(this))
                        );
                    }
                    // Only one countdown step is taken per pass, however many purchases are
                    // queued.
                    break;
                }
            }
        }
        LLXD_Logger.info("GoogleBilling303ConsumeService Stop");
    }

    @Override
    public void result(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            // A missing sdk_result falls back to -3108, which is handled as a failure.
            int sdk_result = jsonObject.optInt("sdk_result", -3108);
            if (sdk_result == 0) {
                // The consume is posted to SDK_T's handler. The bean is read only when the task
                // runs, so a reset before then skips the consume.
                SDK_T.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (consumingPurchaseBean != null) {
                            mBillingManager.consumeAsync(consumingPurchaseBean.purchase);
                        }
                    }
                });
            } else {
                // On failure the backoff restarts at 5 s and the next pass starts a new attempt.
                // Unparseable JSON changes nothing.
                periodIndex = 0;
                consumingPurchaseBean = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onConsumeFinished(BillingResult result, String token, Purchase purchase) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // On success the purchase leaves the queue. On failure it stays, and the reset below
            // makes it the next one tried.
            this.removePurchase(purchase);
            try {
                LLXD_Logger.info(String.format("Consume purchase(%s) success", new JSONObject(purchase.getOriginalJson()).optString("obfuscatedAccountId")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                LLXD_Logger.info(String.format("Consume purchase(%s) fail , result(%s) code(%d)", new JSONObject(purchase.getOriginalJson()).optString("obfuscatedAccountId"), result.getDebugMessage(), result.getResponseCode()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        periodIndex = 0;
        consumingPurchaseBean = null;
    }
}
