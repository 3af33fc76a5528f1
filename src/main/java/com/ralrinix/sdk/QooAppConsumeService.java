/*
 * Keeps a list of unconsumed purchases, one per order id, and a single worker thread that
 * repeatedly asks QooAppManager to consume each of them. addPurchase adds under lockByte, starts
 * the thread if it isn't running and wakes it. The thread sleeps on its own monitor while the list
 * is empty; otherwise it consumes every entry and then waits an interval that grows from 5 to 20
 * seconds as passes add up. Removal is left to removePurchase callers, so a purchase is retried
 * each pass until it is removed.
 */
package com.ralrinix.sdk;

import com.ralrinix.sdk.qooapp.QooAppManager;
import com.ralrinix.sdk.qooapp.QooPurchaseData;
import com.ralrinix.sdk.util.BaseThread;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.util.ArrayList;

/**
 * Background worker that consumes the queued QooApp purchases through QooAppManager.consume; QooApp
 * removes each one when its consume succeeds.
 */
class QooAppConsumeService extends BaseThread {
    private static QooAppConsumeService instance = null;
    /**
     * Guards mPurchases only; waiting and waking use the thread's own monitor instead.
     */
    protected static byte[] lockByte = new byte[0];
    /** 未消耗的购入清单 */
    protected ArrayList<QooPurchaseData> mPurchases = new ArrayList<>();
    private QooAppManager mQooAppManager;
    /** 消息执行循环处理序号 */
    private int runCount;
    /** 时间间隔 */
    protected int timeInterval = 5;

    private QooAppConsumeService(QooAppManager qooAppManager) {
        super(true);
        this.mQooAppManager = qooAppManager;
    }

    public static QooAppConsumeService getInstance() {
        if (instance == null) {
            // The no-argument form throws until the QooAppManager form has created the instance.
            throw new Error("First call must use QooAppConsumeService.getInstance(QooAppManager qooAppManager)");
        }
        return instance;
    }

    public static QooAppConsumeService getInstance(QooAppManager qooAppManager) {
        if (instance == null) {
            // Later calls keep the first manager and ignore the one passed.
            instance = new QooAppConsumeService(qooAppManager);
        }
        return getInstance();
    }

    /** 增加未消耗的购入清单 (one per order id) */
    public void addPurchase(QooPurchaseData purchase) {
        synchronized (lockByte) {
            boolean containsFlag = false;
            for (QooPurchaseData p : mPurchases) {
                // Duplicates are matched by order id, not by object, so the same order arriving
                // twice is queued once.
                if (p.getOrderId().equals(purchase.getOrderId())) {
                    LLXD_Logger.debug("QooAppConsumeService already have Purchase : " + purchase.getOriginalJson());
                    containsFlag = true;
                }
            }
            if (!containsFlag) {
                LLXD_Logger.debug("QooAppConsumeService addPurchase : " + purchase.getOriginalJson());
                mPurchases.add(purchase);
            }
        }
        // started outside lockByte: the worker takes lockByte while it holds this
        this.start();
        synchronized (this) {
            notify();
        }
    }

    /** 移除消耗掉的购入清单 */
    public boolean removePurchase(QooPurchaseData purchase) {
        synchronized (lockByte) {
            // ArrayList.remove matches by equals, so the object passed must equal one that was
            // queued, and the result says whether one was.
            return mPurchases.remove(purchase);
        }
    }

    /** A copy, so the worker can walk it while purchases come and go. */
    public ArrayList<QooPurchaseData> getPurchase() {
        synchronized (lockByte) {
            return new ArrayList<>(mPurchases);
        }
    }

    @Override
    public synchronized void start() {
        // Makes repeated addPurchase calls harmless while the worker runs, since Thread.start on a
        // live thread would throw.
        if (isAlive()) {
            return;
        }
        super.start();
    }

    @Override
    public void run() {
        super.run();
        while (getIsWorking()) {
            // checked under the lock addPurchase notifies with, so no wake-up is lost
            try {
                synchronized (this) {
                    if (getPurchase().size() == 0) wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 轮训时间调整
            if (runCount > 2 && runCount <= 5) {
                // With runCount 0 to 2 the initial 5 s holds, 3 to 5 waits 10 s, 6 to 8 waits 15
                // s, and 9 onward waits 20 s. runCount counts passes since the thread began, so
                // the interval only grows.
                timeInterval = 10;
            } else if (runCount > 5 && runCount <= 8) {
                timeInterval = 15;
            } else if (runCount > 8) {
                timeInterval = 20;
            }
            // Walks a copy, so removals made while consuming don't disturb the loop.
            for (QooPurchaseData p : getPurchase()) {
                mQooAppManager.consume(p);
            }
            LLXD_Logger.debug(runCount + " ---- QooAppConsumeService purchase sleep ---- " + getPurchase().size());
            try {
                Thread.sleep(timeInterval * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runCount++;
        }
        LLXD_Logger.debug(" ---- QooAppConsumeService End ---- " + getPurchase().size());
    }
}
