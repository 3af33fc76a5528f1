/*
 * Drives the page-facing bridge the way the page calls it, through the inherited bridge helper.
 * The helper takes a method name and string arguments and returns the string answer. Each answer
 * is checked against Android state seen through Robolectric: default preferences, started intents,
 * toasts, the game window's view tree and logs. Many tests pump the main looper with Device.pump()
 * before asserting, so that work the bridge posted has run. The small helpers button, touch, lang
 * and started read back a button label, a locale answer and the next started intent. game, heard
 * and sdk() come from SdkTestBase.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.util.SdkConstants;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The page-facing bridge, called as the page calls it. */
public class BridgeTest extends SdkTestBase {

    @Test
    public void callbackRunsRegisteredCallbackOnce() {
        AtomicInteger runs = new AtomicInteger();
        // registerCallback hands back the id wrapped in double quotes, so the quotes are stripped
        // before the id is passed back through the bridge.
        String id = sdk().registerCallback(r -> runs.incrementAndGet()).replace("\"", "");
        // Two callback calls with the same id must run the callback once in total after the looper
        // is pumped; the second call must have no effect.
        bridge("callback", id, "{}");
        bridge("callback", id, "{}");
        Device.pump();
        assertEquals(1, runs.get());
    }

    @Test
    public void identity() {
        assertEquals(SdkConstants.SDK_UUID, bridge("getSessionId"));
        // The serial is stored under INSTALL_SERIAL on first read, and a second call answers the
        // same value, so it stays fixed for the install.
        String serial = bridge("getInstallSerial");
        assertEquals(serial, PreferenceManager.getDefaultSharedPreferences(game).getString("INSTALL_SERIAL", null));
        assertEquals(serial, bridge("getInstallSerial"));
        // getMd5 answers a lowercase hex digest, compared here against a fixed expected value for
        // the input abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", bridge("getMd5", "abc"));
    }

    @Test
    public void readySetsUpSiteStoreAndFetchesPlayConfig() {
        // Tears down the current GoogleBilling303 and marks the SDK inactive, so ready has to
        // reactivate it and build a store again.
        GoogleBilling303.getInstance().destroy();
        // A cached GOOGLE_PARAM is served at once after ready; the until loop then waits for a
        // fetched config whose client_id differs from the cached one.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString("GOOGLE_PARAM", "{\"client_id\":\"cached\"}").commit();
        sdk().setActive(false);
        bridge("ready");
        assertTrue(sdk().isActive());
        assertNotNull(GoogleBilling303.getInstance());
        // Here ready builds only the GoogleBilling303 store; OneStore stays unset.
        assertNull(OneStore.getInstance());
        assertEquals("cached", sdk().getGooglePlayConfig().optString("client_id"));
        Device.until(() -> sdk().getGooglePlayConfig().optString("client_id").equals("30001.apps.example"));
    }

    @Test
    public void createAndFinishActivity() {
        // createActivity answers true only when no SDK_Activity exists, and the SDK's view is then
        // hosted in the activity's _stage. A repeat answers false. finishActivity answers true
        // once, detaches the view, and answers false when nothing is left to finish.
        assertEquals("true", bridge("createActivity"));
        Device.pump();
        SDK_Activity html = Device.find(SDK_Activity.class);
        assertSame(html, sdk().getHtmlActivity());
        assertSame(html._stage, sdk().getView().getParent());
        assertEquals("false", bridge("createActivity"));
        assertEquals("true", bridge("finishActivity"));
        Device.pump();
        assertNull(Device.find(SDK_Activity.class));
        assertNull(sdk().getView().getParent());
        assertEquals("false", bridge("finishActivity"));
    }

    /**
     * Depth-first search for the first Button, the root included, returning its text or null when
     * there is none; the loop condition stops at views that are not groups.
     */
    static String button(View v) {
        if (v instanceof Button) return ((Button) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = button(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /**
     * Pumps first so that pending assistive-touch changes are applied, then reads the first button
     * label in the game window.
     */
    String touch() {
        Device.pump();
        return button(game.getWindow().getDecorView());
    }

    @Test
    public void assistiveTouch() {
        // enableAssistiveTouch shows a button with the given label and disable removes it.
        // setAssistiveTouch without an argument shows the label SDK, and a direct Bridge.invoke
        // with a null argument removes it again.
        bridge("enableAssistiveTouch", "LLXD");
        assertEquals("LLXD", touch());
        bridge("disableAssistiveTouch");
        assertNull(touch());
        bridge("setAssistiveTouch");
        assertEquals("SDK", touch());
        new SDK_WebView.Bridge().invoke("setAssistiveTouch", null);
        assertNull(touch());
    }

    @Test
    public void fileOps() {
        // fileExists answers 0 for a missing path, 1 for a file and 2 for a directory. The io
        // directory exists once writeFile succeeds, appendFile adds to the end, and getFiles
        // answers the single file's full path.
        String dir = new File(game.getCacheDir(), "io").getPath(), f = dir + "/a.txt";
        assertEquals("0", bridge("fileExists", f));
        assertEquals("true", bridge("writeFile", f, "ab"));
        assertEquals("true", bridge("appendFile", f, "cd"));
        assertEquals("abcd", bridge("readFile", f));
        assertEquals("1", bridge("fileExists", f));
        assertEquals("2", bridge("fileExists", dir));
        assertEquals(f, bridge("getFiles", dir));
        assertEquals("true", bridge("deleteFile", f));
        assertEquals("0", bridge("fileExists", f));
    }

    @Test
    public void aesRoundTrip() {
        // The ciphertext differs from the plain text and decrypts back with the same key k1.
        String enc = bridge("aesEncrypt", "k1", "hello");
        assertNotEquals("hello", enc);
        assertEquals("hello", bridge("aesDecrypt", "k1", enc));
    }

    @Test
    public void tipShowsToast() {
        bridge("tip", "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageAndStoragePaths() {
        assertEquals(game.getPackageName(), bridge("getPackageName"));
        // The data path is the files directory, and picture and download paths end in the standard
        // public directory names.
        assertEquals(game.getFilesDir().getAbsolutePath(), bridge("getPackageDataPath"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), bridge("getExternalStoragePath"));
        assertTrue(bridge("getPicturePath").endsWith("/" + Environment.DIRECTORY_PICTURES));
        assertTrue(bridge("getDownloadPath").endsWith("/" + Environment.DIRECTORY_DOWNLOADS));
        assertNotNull(bridge("getPackageVersion"));
        assertNotNull(bridge("getPackageSignatureHash"));
    }

    String lang(Locale l) {
        // Copies the current configuration with locale l set, applies it to the game's resources,
        // then asks the bridge for the language code.
        Configuration c = new Configuration(game.getResources().getConfiguration());
        c.setLocale(l);
        game.getResources().updateConfiguration(c, null);
        return bridge("getDeviceLanguage");
    }

    @Test
    public void deviceInfo() {
        assertEquals(Build.MODEL, bridge("getDevice"));
        assertEquals("Android", bridge("getSystem"));
        assertEquals("1.0", bridge("getVersion"));
        assertEquals(Build.VERSION.RELEASE, bridge("getSystemVersion"));
        assertEquals(Build.SERIAL, bridge("getSerialNumber"));
        assertTrue(bridge("getInstalledPackages").contains("\"" + game.getPackageName() + "\""));
        // These need only a non-null answer; the assertion message names the method that failed.
        for (String m : new String[]{"getIMEI", "getMACAddress", "getMACAddresses", "getNetworkType", "getSimOperator", "getSimSerialNumber"})
            assertNotNull(m, bridge(m));
        // Chinese is mapped by region: TW gives zh-tw, HK gives zh-hk, and both CN and SG give
        // zh-cn. Korean gives just ko, with no region.
        assertEquals("zh-tw", lang(Locale.TAIWAN));
        assertEquals("zh-hk", lang(new Locale("zh", "HK")));
        assertEquals("zh-cn", lang(Locale.CHINA));
        assertEquals("zh-cn", lang(new Locale("zh", "SG")));
        assertEquals("ko", lang(Locale.KOREA));
    }

    Intent started() {
        // Takes the next activity intent the application started, or null when none is queued;
        // each call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void phoneActions() {
        // callPhone starts ACTION_DIAL with a tel: URI, and characters such as * and # survive in
        // the scheme-specific part. sendMessage uses smsto: with the text in sms_body.
        bridge("callPhone", "123");
        Intent i = started();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:123", i.getDataString());
        bridge("callPhone", "*#06#");
        assertEquals("*#06#", started().getData().getSchemeSpecificPart());
        bridge("sendMessage", "123", "yo");
        i = started();
        assertEquals("smsto:123", i.getDataString());
        assertEquals("yo", i.getStringExtra("sms_body"));
        bridge("openBrowser", "https://a.example/");
        assertEquals("https://a.example/", started().getDataString());
        bridge("installPackageArchive", "/x/a.apk");
        assertEquals("application/vnd.android.package-archive", started().getType());
        // For a package that isn't installed, uninstallPackage answers false and starts nothing.
        // For an installed one it starts ACTION_DELETE with FLAG_ACTIVITY_NEW_TASK set.
        assertEquals("false", bridge("uninstallPackage", "no.such.app"));
        assertNull(started());
        assertEquals("true", bridge("uninstallPackage", game.getPackageName()));
        i = started();
        assertEquals(Intent.ACTION_DELETE, i.getAction());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void savedLoginData() {
        // Seeds the saved guest tag, account name, password and auto-login flag that the read
        // calls below return.
        PreferenceManager.getDefaultSharedPreferences(game).edit().putString("GUEST_TAG_FLAG", "g1")
                .putString("accountid", "ann").putString("password", "pw").putString("AUTO_LOGIN_STATUS", "1").commit();
        assertEquals("g1", bridge("readEnjoyGuest"));
        // The account comes back as JSON with acc_name and acc_pass. After the three deletes the
        // reads answer empty strings, while the account JSON keeps both keys with empty values.
        assertEquals("{\"acc_name\":\"ann\",\"acc_pass\":\"pw\"}", bridge("readEnjoyAccount"));
        assertEquals("1", bridge("readEnjoyAutoLogin"));
        for (String s : new String[]{"Guest", "Account", "AutoLogin"}) assertEquals("true", bridge("deleteEnjoy" + s));
        assertEquals("", bridge("readEnjoyGuest"));
        assertEquals("{\"acc_name\":\"\",\"acc_pass\":\"\"}", bridge("readEnjoyAccount"));
        assertEquals("", bridge("readEnjoyAutoLogin"));
    }

    @Test
    public void dispatchLoginResult() {
        // A result of 0 with token T26 reaches the listeners as onLoginSuccess T26.
        bridge("dispatchLoginResult", "{\"sdk_result\":0,\"sdk_token\":\"T26\"}");
        assertTrue(heard.contains("onLoginSuccess T26"));
    }

    @Test
    public void googleReviewShowsFlow() {
        bridge("googleReview");
        // The review flow is confirmed through a log line under the PlayCore tag.
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.startsWith("review flow shown")));
    }
}
