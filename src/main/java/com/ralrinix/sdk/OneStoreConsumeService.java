/*
 * Runs a background loop that keeps asking the PurchaseManager to consume every queued ONE store
 * purchase until each one is removed. Purchases arrive through addPurchase, which skips duplicate
 * order ids, starts the thread once and wakes it; removal comes from OneStore when a consume
 * succeeds. The list is guarded by the shared lockByte, while waiting and waking use the
 * instance's own monitor. The instance must first be created through getInstance(PurchaseManager),
 * because the no-argument form throws Error before that.
 */
package com.ralrinix.sdk;

import android.text.TextUtils;

import com.gaa.sdk.iap.PurchaseData;
import com.ralrinix.sdk.onestore.PurchaseManager;
import com.ralrinix.sdk.util.BaseThread;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.ArrayList;

class OneStoreConsumeService extends BaseThread {
    private static OneStoreConsumeService instance = null;
    protected static byte[] lockByte = new byte[0];
    /** 未消耗的购入清单 */
    protected ArrayList<PurchaseData> mPurchases = new ArrayList<PurchaseData>();
    /** 当前商品ID */
    protected String currentProductId;
    /** 仓库结算服务 */
    private PurchaseManager mPurchaseManager;
    /** 消息执行循环处理序号 */
    private int runCount;

    /** 时间间隔 */
    protected int timeInterval = 5;

    private OneStoreConsumeService(PurchaseManager mPurchaseManager) {
        super(true);
        this.mPurchaseManager = mPurchaseManager;
    }

    public static OneStoreConsumeService getInstance() {
        if (instance == null) {
            throw new Error("First call must use ConsumeThread.getInstance(PurchaseManager purchaseManager)");
        }
        return instance;
    }

    public static OneStoreConsumeService getInstance(PurchaseManager purchaseManager) {
        if (instance == null) {
            instance = new OneStoreConsumeService(purchaseManager);
        }
        return getInstance();
    }

    /** 增加未消耗的购入清单 */
    public void addPurchase(PurchaseData purchase) {
        synchronized (lockByte) {
            boolean containsFlag = false;
            for (PurchaseData p : mPurchases) {
                // Duplicates are found by order id, so a purchase reported once by an update and
                // again later is queued only once.
                if (p.getOrderId().equals(purchase.getOrderId())) {
                    LLXD_Logger.debug("ConsumeThread already have Purchase : " + purchase.getOriginalJson());
                    containsFlag = true;
                }
            }
            if (!containsFlag) {
                LLXD_Logger.debug(" ConsumeThread addPurchase : " + purchase.getOriginalJson());
                mPurchases.add(purchase);
            }
            // 启动消息发送线程
            this.start();
        }
        // The notify happens under this object's monitor, matching the wait in run, and wakes the
        // loop even when nothing new was added.
        synchronized (this) {
            // 作动通知
            notify();
        }
    }

    public void addPurchases(ArrayList<PurchaseData> purchases) {
        synchronized (lockByte) {
            for (PurchaseData p : purchases) {
                addPurchase(p);
            }
        }
    }

    /** 移除消耗掉的购入清单 */
    public boolean removePurchase(PurchaseData purchase) {
        synchronized (lockByte) {
            return mPurchases.remove(purchase);
        }
    }

    /** 取得未消耗的购入清单 */
    public ArrayList<PurchaseData> getPurchase() {
        synchronized (lockByte) {
            return mPurchases;
        }
    }

    @Override
    public synchronized void start() {
        // Lets repeated addPurchase calls go through: the thread is launched only if it is not
        // already alive.
        if (super.isAlive()) {
            return;
        }
        super.start();
    }

    @Override
    public void run() {
        super.run();
        while (getIsWorking()) {
            // With an empty list the loop blocks until addPurchase notifies; the check is made
            // again only at the start of the next pass.
            if (getPurchase().size() == 0) {
                // 进入等待状态
                try {
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 轮训时间调整
            if (runCount > 2 && runCount <= 5) {
                timeInterval = 10;
            } else if (runCount > 5 && runCount <= 8) {
                timeInterval = 15;
            } else if (runCount > 8) {
                timeInterval = 20;
            }
            // 执行消息循环
            for (PurchaseData p : getPurchase()) {
                // Consume requests are sent only while currentProductId is empty.
                if (TextUtils.isEmpty(currentProductId)) {
                    mPurchaseManager.consumeAsync(p);
                }
            }
            LLXD_Logger.debug(runCount + " ---- OneStoreConsumeThread purchase sleep start ---- " + getPurchase().size());
            // 轮训操作
            try {
                Thread.sleep(timeInterval * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LLXD_Logger.debug(runCount + " ---- OneStoreConsumeThread purchase sleep end ---- " + getPurchase().size());
            runCount++;
        }
        LLXD_Logger.debug(" ---- OneStoreConsumeThread End ---- " + getPurchase().size());
    }
}
