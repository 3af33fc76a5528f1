/*
 * Tests the purchase consume services' queues through their public methods. For
 * GoogleBilling303ConsumeService the tests also use private fields, read and set by reflection:
 * the static PERIODS array of per-pass waits in seconds, periodIndex and consumingPurchaseBean.
 * Some tests rewrite PERIODS in place; restorePeriods copies the saved values back after each test
 * because later tests share the array. await polls on the test thread without running the main
 * looper, so scripts a worker posts to the page stay unanswered until Device.pump(). The workers
 * are threads, and tests watch their state: TIMED_WAITING while sleeping, BLOCKED on a monitor.
 */
package com.ralrinix.sdk;

import static com.ralrinix.sdk.StorePayTest.fake;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gaa.sdk.iap.PurchaseData;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.page.PassportPage;
import com.ralrinix.sdk.qooapp.QooPurchaseData;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The consume services' queue rules: one entry per order id, Google's offers and back-off. */
public class ConsumeServiceTest extends SdkTestBase {
    /**
     * The Google consume service, itself a thread whose state and liveness the tests read; it is
     * fetched again before each test.
     */
    GoogleBilling303ConsumeService g;
    /**
     * periods is the live static PERIODS array and saved is its copy; saved stays null in tests
     * that never call periods, so nothing is restored for them.
     */
    int[] periods, saved;

    @Before
    public void service() {
        g = GoogleBilling303ConsumeService.getInstance();
    }

    static Field field(String name) throws Exception {
        Field f = GoogleBilling303ConsumeService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Sets the worker's waits (seconds) per pass; restored after the test. */
    void periods(int first, int rest) throws Exception {
        // Clones before filling so restorePeriods can put the originals back; periods(0, 20) gives
        // a first wait of 0 and 20 at every later index.
        periods = (int[]) field("PERIODS").get(null);
        saved = periods.clone();
        Arrays.fill(periods, rest);
        periods[0] = first;
    }

    @After
    public void restorePeriods() {
        if (saved != null) System.arraycopy(saved, 0, periods, 0, saved.length);
    }

    /** Waits without running the main looper (the page does not answer meanwhile). */
    static void await(BooleanSupplier c) throws InterruptedException {
        // Fails after 20 seconds and rechecks every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void oneQueueEntryPerOrderId() throws Exception {
        // Sizes below are counted relative to n, since leftover entries may already be queued.
        int n = g.getPurchase().size(); // purchases a failed test left owned come back on start
        Purchase first = fake("o1");
        // A second o1 leaves the first object at position n and adds nothing, while o2 adds one
        // entry, giving n + 2.
        g.addPurchase(first);
        g.addPurchase(fake("o1"));
        g.addPurchase(fake("o2"));
        assertEquals(n + 2, g.getPurchase().size());
        assertSame(first, g.getPurchase().get(n));
        // Creates OneStore and, with QOO_IS_AUTHORIZE set, QooApp, then pumps so their consume
        // services exist before they are fetched.
        OneStore.getInstance(game);
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("QOO_IS_AUTHORIZE", true).commit();
        QooApp.getInstance(game);
        Device.pump();
        OneStoreConsumeService o = OneStoreConsumeService.getInstance();
        o.addPurchase(new PurchaseData("{\"orderId\":\"o1\"}"));
        o.addPurchase(new PurchaseData("{\"orderId\":\"o1\"}"));
        assertEquals(1, o.getPurchase().stream().filter(p -> p.getOrderId().equals("o1")).count());
        QooAppConsumeService q = QooAppConsumeService.getInstance();
        int m = q.getPurchase().size();
        q.addPurchase(qoo("o1"));
        // The repeat o1 and the new o2 are added only after the worker has handled o1 once and
        // gone to sleep. o1 stays queued, so the repeat adds nothing and only o2 counts.
        await(() -> q.getState() == Thread.State.TIMED_WAITING); // consumed once, sleeping (see the deadlock test)
        q.addPurchase(qoo("o1"));
        q.addPurchase(qoo("o2"));
        assertEquals(m + 2, q.getPurchase().size());
    }

    /** The identity hash of the monitor the thread is blocked on, or 0. */
    static int lockOf(Thread t) {
        // Asks the JVM's thread bean which monitor the thread waits on; the lock info is null when
        // it waits on none.
        LockInfo l = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
        return l == null ? 0 : l.getIdentityHashCode();
    }

    static QooPurchaseData qoo(String order) throws Exception {
        // Builds purchase data whose data.cpOrderId holds the given order id, the value these
        // tests treat as the Qoo order id.
        return new QooPurchaseData("{\"data\":{\"cpOrderId\":\"" + order + "\"}}");
    }

    @Test
    public void qooAddWhileWorkerChecksQueueDoesNotDeadlock() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("QOO_IS_AUTHORIZE", true).commit();
        QooApp.getInstance(game);
        Device.pump();
        QooAppConsumeService q = QooAppConsumeService.getInstance();
        q.addPurchase(qoo("d1"));
        await(() -> q.getState() == Thread.State.TIMED_WAITING); // consumed once, sleeping
        // The interrupt in getOriginalJson ends the worker's sleep, then spins for up to 2 s until
        // the worker waits on lockByte, while the adder is still inside addPurchase.
        QooPurchaseData slow = new QooPurchaseData("{\"data\":{\"cpOrderId\":\"d2\"}}") {
            @Override
            public String getOriginalJson() { // read inside addPurchase: the worker wakes and looks at the queue meanwhile
                q.interrupt();
                long end = System.currentTimeMillis() + 2000;
                while (lockOf(q) != System.identityHashCode(QooAppConsumeService.lockByte) && System.currentTimeMillis() < end) Thread.yield();
                return super.getOriginalJson();
            }
        };
        // The add runs on a daemon thread, so a hang shows up as a live thread after join's 5 s
        // timeout and cannot keep the JVM running.
        Thread adder = new Thread(() -> q.addPurchase(slow));
        adder.setDaemon(true);
        adder.start();
        adder.join(5000);
        boolean stuck = adder.isAlive();
        if (stuck) QooAppConsumeService.lockByte = new byte[0]; // the stuck pair keeps the old lock; later tests get a free one
        assertFalse("addPurchase deadlocked with QooAppConsumeService's worker", stuck);
        Device.pump();
    }

    /** An offer pending for p, with the back-off at index 7. */
    void pending(Purchase p) throws Exception {
        // Sets a pending offer for p and a back-off index of 7, which differs from the reset value
        // 0, so each reset below can be seen.
        field("consumingPurchaseBean").set(g, new ConsumingPurchaseBean(p));
        field("periodIndex").set(g, 7);
    }

    void assertReset() throws Exception {
        assertNull(field("consumingPurchaseBean").get(g));
        assertEquals(0, field("periodIndex").get(g));
    }

    static BillingResult code(int c) {
        // Builds a BillingResult carrying only a response code: in the billing library, 0 is OK
        // and 6 is ERROR.
        return BillingResult.newBuilder().setResponseCode(c).build();
    }

    @Test
    public void backOffResetsOnRefusalAndOnConsume() throws Exception {
        Purchase p = fake("b1");
        g.mPurchases.add(p); // queued, worker not started
        pending(p);
        g.result("{\"sdk_result\":0}"); // the page took it: the offer stays until consumed
        assertEquals(7, field("periodIndex").get(g));
        // A page answer of -1 refuses the offer and clears both the offer and the back-off index.
        g.result("{\"sdk_result\":-1}");
        assertReset();
        pending(p);
        // A failed consume (6) resets the offer but keeps the purchase queued. A successful one
        // (0) resets it and removes the purchase.
        g.onConsumeFinished(code(6), "tb1", p);
        assertReset();
        assertEquals(1, g.getPurchase().size());
        pending(p);
        g.onConsumeFinished(code(0), "tb1", p);
        assertReset();
        assertTrue(g.getPurchase().isEmpty());
        Device.pump();
    }

    @Test
    public void pendingOfferRepeatsAtCountsThreeAndZeroThenAfresh() throws Exception {
        // Every wait is first set to 0, so passes at indexes 0 to 10 run back to back.
        periods(0, 0);
        periods[11] = 20; // 11 quick passes, then the worker sleeps
        g.addPurchase(fake("c1"));
        await(() -> {
            try {
                return (int) field("periodIndex").get(g) == 11 && g.getState() == Thread.State.TIMED_WAITING;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // passes: new offer (6), 5, 4, 3 offer, 2, 1, 0 offer, -1, new offer (6), 5, 4
        assertEquals(4, ((ConsumingPurchaseBean) field("consumingPurchaseBean").get(g)).consumingCount);
        // The offers at counts 6, 3 and 0 and the fresh one at 6 each post a googlePayMakeUp
        // script, four in all, run once the looper is pumped.
        Device.pump();
        assertEquals(4, PassportPage.SCRIPTS.stream().filter(s -> s.contains("googlePayMakeUp")).count());
    }

    @Test
    public void purchaseAddedDuringAnOfferKeepsWorkerAlive() throws Exception {
        periods(0, 20);
        // Because the test thread holds the SDK's monitor, the worker stays BLOCKED at its first
        // offer while m2 is added. After release it must go on to its 20 s sleep rather than exit.
        synchronized (sdk()) { // the worker's offer waits on the SDK meanwhile
            g.addPurchase(fake("m1"));
            await(() -> g.getState() == Thread.State.BLOCKED);
            g.addPurchase(fake("m2"));
        }
        // Either outcome ends the wait; isAlive then tells which one happened.
        await(() -> g.getState() == Thread.State.TIMED_WAITING || !g.isAlive());
        Device.pump();
        assertTrue("consume worker died", g.isAlive());
    }
}
