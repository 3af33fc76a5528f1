package com.ralrinix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.page.PassportPage;
import com.ralrinix.sdk.util.SdkConstants;
import com.ralrinix.sdk.util.SdkMd5Utils;
import com.ralrinix.sdk.util.SdkPreferencesUtils;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class GameCallsTest extends SdkTestBase {
    /**
     * Listener result template: only sdk_result changes, filled by String.format. The fixed m, t,
     * tn and otn appear in expected strings such as onPaySuccess tn otn.
     */
    static final String RESULT = "{\"sdk_result\":%d,\"sdk_message\":\"m\",\"sdk_token\":\"t\",\"trade_no\":\"tn\",\"out_trade_no\":\"otn\"}";

    LLXD_SDK api() {
        return LLXD_SDK.getInstance();
    }

    /** A socket where the conf's udp_host:udp_port sends statistics. */
    static DatagramSocket statistics() throws Exception {
        // Bound before the call under test so datagrams sent during it are queued; a receive with
        // nothing to read throws a timeout exception after 5 s.
        DatagramSocket s = new DatagramSocket(new InetSocketAddress("127.0.0.1", 39500));
        s.setSoTimeout(5000);
        return s;
    }

    /** The next datagram whose key holds value. */
    static JSONObject datagram(DatagramSocket s, String key, int value) throws Exception {
        // Reuses one buffer and decodes each packet only up to its length. Datagrams are skipped
        // until one has key equal to value; a missing key reads as Integer.MIN_VALUE and so never
        // matches.
        byte[] buf = new byte[8192];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            s.receive(p);
            JSONObject j = new JSONObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
            if (j.optInt(key, Integer.MIN_VALUE) == value) return j;
        }
    }

    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first search for the first view of type cls, the root included, or null.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    JSONObject role() throws Exception {
        // Parses the receive_acct_data event the page got.
        return new JSONObject(event("receive_acct_data"));
    }

    @Test
    public void registerGetsThePageAnswer() throws Exception {
        assertEquals(0, answer(api()::register).getInt("sdk_result"));
    }

    @Test
    public void guestLoginGivesTokenToCallerFirstThenListeners() throws Exception {
        // The wrapper records caller before passing the result on, so the listeners'
        // onLoginSuccess must sit right after caller in heard.
        JSONObject r = answer(cb -> api().login(json -> {
            heard.add("caller");
            cb.result(json);
        }));
        // The guest token is the MD5 of the game id 30001, a colon and the install serial.
        String token = SdkMd5Utils.MD5("30001:" + SdkPreferencesUtils.getInstallSerial(game));
        assertEquals(token, r.getString("sdk_token"));
        assertEquals(heard.indexOf("caller") + 1, heard.indexOf("onLoginSuccess " + token));
    }

    @Test
    public void payReportsOrderOverUdpAndPageCancels() throws Exception {
        try (DatagramSocket s = statistics()) {
            // The page cancels with -3102 and listeners hear onPayCancel. The order datagram with
            // code 1000 keeps only product_id, out_trade_no and amount in game_order; notify_url,
            // sign_type and sign are dropped.
            JSONObject r = answer(cb -> api().pay("product_id=gem_60&out_trade_no=T1&notify_url=https%3A%2F%2Fg&amount=0.99&sign_type=MD5&sign=ab", cb));
            assertEquals(-3102, r.getInt("sdk_result"));
            assertTrue(heard.contains("onPayCancel"));
            assertEquals("product_id=gem_60&out_trade_no=T1&amount=0.99", datagram(s, "code", 1000).getString("game_order"));
        }
    }

    @Test
    public void productInfoAndPriceFromGoogleStore() throws Exception {
        // Waits until the GoogleBilling303 store reports isInit before asking for products.
        Device.until(() -> GoogleBilling303.getInstance() != null && GoogleBilling303.getInstance().isInit());
        // The unknown id none is left out of sdk_message, and its PriceProperty reports isSuccess
        // false. The 0.99 USD price reads as 990000 micros.
        JSONObject r = answer(cb -> api().getProductInfo(new String[]{"gem_60", "none"}, cb));
        assertEquals("60 Gems", r.getJSONObject("sdk_message").getJSONObject("gem_60").getString("title"));
        assertFalse(r.getJSONObject("sdk_message").has("none"));
        PriceProperty p = api().getPriceProperty("gem_60");
        assertEquals(990000L, p.getPriceAmountMicros());
        assertEquals("USD", p.getPriceCurrencyCode());
        assertFalse(api().getPriceProperty("none").isSuccess());
    }

    @Test
    public void centerOpensAndClosesThePageScreen() throws Exception {
        // center answers with sdk_message center closed, and by then no SDK_Activity is left.
        assertEquals("center closed", answer(api()::center).getString("sdk_message"));
        assertNull(Device.find(SDK_Activity.class));
    }

    @Test
    public void logoutConfirmed() throws Exception {
        assertEquals(0, answer(api()::logout).getInt("sdk_result"));
        assertTrue(heard.contains("onLogoutSuccess"));
    }

    @Test
    public void exitConfirmed() throws Exception {
        assertEquals(0, answer(api()::exit).getInt("sdk_result"));
        assertTrue(heard.contains("onExitSuccess"));
    }

    @Test
    public void acctDataReachesThePageInSnakeCase() throws Exception {
        // TRIGGER_LOGIN is sent as trigger 3. Camel-case setters come out under snake_case keys,
        // and id, never set here, is sent as 0.
        api().putAcctData(new LLXD_AcctData().setRoleId("501").setServerName("S1").setPartyId("9"), LLXD_AcctData.TRIGGER_LOGIN);
        Device.pump();
        assertEquals(3, role().getInt("trigger"));
        JSONObject d = role().getJSONObject("data");
        assertEquals(Arrays.asList("501", "S1", "9", "0"), Arrays.asList(d.get("role_id"), d.get("server_name"), d.get("party_id"), d.get("id")));
    }

    @Test
    public void acctDataTriggerOnlyOneToSix() throws Exception {
        // Triggers outside 1 to 6 throw, and each value from 1 to 6 reaches the page unchanged.
        assertThrows(RuntimeException.class, () -> api().putAcctData(new LLXD_AcctData(), 0));
        assertThrows(RuntimeException.class, () -> api().putAcctData(new LLXD_AcctData(), 7));
        for (int t = 1; t <= 6; t++) {
            api().putAcctData(new LLXD_AcctData(), t);
            Device.pump();
            assertEquals(t, role().getInt("trigger"));
        }
    }

    @Test
    public void acctDataStringReadsCamelCase() throws Exception {
        // The string form reads camel-case keys: roleId 7 wins over the snake_case role_id 8,
        // partyName becomes party_name, and the absent lv is sent as an empty string.
        api().putAcctData("{\"roleId\":\"7\",\"serverName\":\"S2\",\"partyName\":\"P\",\"role_id\":\"8\"}", 2);
        Device.pump();
        JSONObject d = role().getJSONObject("data");
        assertEquals(Arrays.asList("7", "S2", "P", ""), Arrays.asList(d.get("role_id"), d.get("server_name"), d.get("party_name"), d.get("lv")));
    }

    @Test
    public void acctDataMergeKeepsSetFieldsAndClearRestoresDefaults() {
        // merge keeps a's value where the other object has an empty or zero one (lv 0, roleName
        // empty, balance 0). It takes the other's set values, so serverName becomes S and vip 3
        // replaces 2. clear then gives the same JSON as a fresh object.
        LLXD_AcctData a = new LLXD_AcctData().setId("1").setLv("5").setRoleName("R").setBalance("10").setVip("2");
        a.merge(new LLXD_AcctData().setLv("0").setRoleName("").setBalance("0").setServerName("S").setVip("3"));
        assertEquals(Arrays.asList("1", "5", "R", "10", "S", "3"), Arrays.asList(a.id, a.lv, a.roleName, a.balance, a.serverName, a.vip));
        a.clear();
        assertEquals(new LLXD_AcctData().toJSONString(), a.toJSONString());
    }

    @Test
    public void assistiveTouchShownThenRemoved() {
        // Showing sends assistive_touch_state true to the page and adds a Button labelled
        // TOUCH_WORD; hiding removes that Button.
        api().setAssistiveTouchState(true);
        Device.pump();
        assertEquals("true", event("assistive_touch_state"));
        assertEquals(PassportPage.TOUCH_WORD, find(game.getWindow().getDecorView(), Button.class).getText().toString());
        api().setAssistiveTouchState(false);
        Device.pump();
        assertNull(find(game.getWindow().getDecorView(), Button.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void resumeRequeriesPurchasesAndDestroyRebuilds() throws Exception {
        Device.until(() -> GoogleBilling303.getInstance() != null && GoogleBilling303.getInstance().isInit());
        // BillingClient.owned is static, read with get(null); a purchase added there must turn up
        // in the consume queue once onResume runs and the looper is pumped.
        Field f = BillingClient.class.getDeclaredField("owned");
        f.setAccessible(true);
        List<Purchase> owned = (List<Purchase>) f.get(null);
        Purchase p = new Purchase("{\"orderId\":\"R1\",\"productId\":\"gem_60\",\"purchaseState\":0,\"purchaseToken\":\"r1\"}", "s");
        owned.add(p);
        try {
            listener.onResume();
            Device.pump();
            assertTrue(GoogleBilling303ConsumeService.getInstance().getPurchase().contains(p));
        } finally {
            // Removed from both lists in finally, so later tests find it neither owned nor queued.
            owned.remove(p);
            GoogleBilling303ConsumeService.getInstance().removePurchase(p);
        }
        // After a restart heard holds only the init and ready results; destroy followed by an exit
        // dispatch must add no listener call.
        StartTest.restart(game, heard, sdk -> {});
        listener.destroy();
        LLXD_SDKListeners.getInstance().dispatch(LLXD_SDKListeners.TYPE_EXIT, String.format(RESULT, 0));
        assertEquals(Arrays.asList("onInit 0", "onReady 0"), heard);
    }

    @Test
    public void statisticsReportDispatchesWithTheLoginToken() throws Exception {
        try (DatagramSocket s = statistics()) {
            // The datagram with type TYPE_LOGIN carries status 0, the login token, game id 30001,
            // site id 2 and SDK_UUID as session id.
            String token = answer(api()::login).getString("sdk_token");
            JSONObject d = datagram(s, "type", LLXD_SDKListeners.TYPE_LOGIN);
            assertEquals(Arrays.asList(0, token, "30001", "2", SdkConstants.SDK_UUID),
                    Arrays.asList(d.get("status"), d.get("token"), d.get("game_id"), d.get("site_id"), d.get("session_id")));
        }
    }

    @Test
    public void listenersHearEachTypeByResult() {
        // Each row gives a listener type, a result code and the single call expected. Types 2, 4,
        // 16 and 32 are login, pay, logout and exit; logout and exit failures carry only the code.
        // Type 0 is the obb download, where -3102 is reported as a fail, not a cancel.
        String[][] cases = {
                {"2", "0", "onLoginSuccess t"}, {"2", "-3102", "onLoginCancel"}, {"2", "-5", "onLoginFail -5 m"},
                {"4", "0", "onPaySuccess tn otn"}, {"4", "-3102", "onPayCancel"}, {"4", "-5", "onPayFail -5 m"},
                {"16", "0", "onLogoutSuccess"}, {"16", "-3102", "onLogoutCancel"}, {"16", "-5", "onLogoutFail -5"},
                {"32", "0", "onExitSuccess"}, {"32", "-3102", "onExitCancel"}, {"32", "-5", "onExitFail -5"},
                {"0", "0", "onObbDownloadSuccess m"}, {"0", "-3102", "onObbDownloadFail m"}};
        for (String[] c : cases) {
            // Cleared for each case so that each dispatch must produce exactly one call.
            heard.clear();
            LLXD_SDKListeners.getInstance().dispatch(Integer.parseInt(c[0]), String.format(RESULT, Integer.parseInt(c[1])));
            assertEquals(c[0] + "/" + c[1], Arrays.asList(c[2]), heard);
        }
    }
}
