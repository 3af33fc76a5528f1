/*
 * Exercises obbDownload from its storage-permission and public-key checks, through the licence
 * answer fed in by sdk().allow or applicationError, to the expansion files fetched from a local
 * HTTP server and the message sent back. Most tests first reach the licence check through
 * policy(), which grants storage, supplies an RSA key and reads the APKExpansionPolicy the SDK
 * filled. The test then registers URLs, names and sizes in that policy before calling allow.
 * Answers collect in got: download() removes the first one, so allow() reads the answer that
 * follows it.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.Policy;
import com.ralrinix.sdk.deviceInfo.SdkDevice;
import com.ralrinix.sdk.page.Device;
import com.ralrinix.sdk.util.SdkObbFileUtils;
import com.ralrinix.sdk.util.download.tool.DownloadTask;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class ObbTest extends SdkTestBase {
    /**
     * Answers given to the obb callback, in arrival order; emptied of the first one by download()
     * so later reads at index 0 see the next answer.
     */
    final List<String> got = new CopyOnWriteArrayList<>();

    /** obbDownload as the game calls it; the message of its first answer (sdk_result must be -3108). */
    String download() throws Exception {
        LLXD_SDK.getInstance().obbDownload(got::add);
        Device.pump(1600);
        // Pumping alone may not deliver the answer, so the test waits until one arrives.
        Device.until(() -> !got.isEmpty());
        // Removing it leaves got empty, so allow() waits for a new answer instead of reading this
        // one again.
        JSONObject r = new JSONObject(got.remove(0));
        assertEquals(-3108, r.getInt("sdk_result"));
        return r.getString("sdk_message");
    }

    /** Storage granted and the Play config carrying a valid RSA public key. */
    void grantWithKey() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 1024-bit RSA key is enough to get a parseable public key; the Base64 of its X.509
        // encoding is the text placed under public_key.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        String key = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
        // Given as a page answer, with sdk_message itself a JSON string, so the inner object is
        // serialized before the outer one.
        sdk().result(new JSONObject().put("sdk_result", 0).put("sdk_message", new JSONObject().put("public_key", key).toString()).toString());
    }

    /** Past the (refusing) licence check: the policy it filled, for the test to list files in before allow. */
    APKExpansionPolicy policy() throws Exception {
        grantWithKey();
        download();
        // aep is private, so reflection reads the instance the licence check filled; the tests
        // change this same object before allow runs.
        Field f = SDK_Permissions.class.getDeclaredField("aep");
        f.setAccessible(true);
        return (APKExpansionPolicy) f.get(sdk());
    }

    File obb(boolean main) {
        // The name depends on the main/patch flag and the installed version code;
        // generateSaveFileName turns it into the full save path the SDK checks.
        String name = SdkObbFileUtils.getObbFileName(game, main, new SdkDevice(game).getPackageVersionCode());
        return new File(SdkObbFileUtils.generateSaveFileName(game, name));
    }

    String allow() throws Exception {
        sdk().allow(Policy.LICENSED);
        // got is empty after download(), so its first entry here is the answer to allow.
        Device.until(() -> !got.isEmpty());
        return new JSONObject(got.get(0)).getString("sdk_message");
    }

    @Test
    public void licenceCheckRefuses() throws Exception {
        grantWithKey();
        assertEquals("Cannot access obb resources(don't allow)", download());
        // The listener hears the same refusal as onObbDownloadFail.
        assertTrue(heard.contains("onObbDownloadFail Cannot access obb resources(don't allow)"));
    }

    @Test
    public void noStoragePermission() throws Exception {
        // No grant here: the permission message comes back before any key is looked at.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE not allow", download());
    }

    @Test
    public void configWithoutKeyIsAKeyError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted but the startup config has no public_key, so the key lookup fails;
        // only the fixed prefix of the message is checked.
        assertTrue(download().startsWith("PublicKey get error : "));
    }

    @Test
    public void licensedWithoutFiles() throws Exception {
        policy();
        // No expansion entries were registered in the policy, so a licensed answer finds nothing
        // to download.
        assertEquals("No obb resources were found from the Google play", allow());
    }

    @Test
    public void filesAlreadyThere() throws Exception {
        APKExpansionPolicy aep = policy();
        File f = obb(true);
        f.getParentFile().mkdirs();
        // Ten zero bytes, matching the size registered for slot 0, so the existing file counts as
        // already delivered by name and size.
        Files.write(f.toPath(), new byte[10]);
        aep.setExpansionURL(0, "http://127.0.0.1:9/none");
        aep.setExpansionFileName(0, f.getName());
        aep.setExpansionFileSize(0, 10);
        assertEquals("Obb resources already exist", allow());
    }

    /** A server on 127.0.0.1, started, with external storage where DownloadTask.DOWNLOAD_PATH lies. */
    static HttpServer serve(HttpHandler handler) throws Exception {
        // external storage is one place on a device; Robolectric makes one per test, DOWNLOAD_PATH keeps the first
        ShadowEnvironment.setExternalStorageDirectory(new File(DownloadTask.DOWNLOAD_PATH).getParentFile().getParentFile().toPath());
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    @Test
    public void failedDownloadLeavesNoFileThatPassesAsDelivered() throws Exception {
        APKExpansionPolicy aep = policy();
        AtomicInteger refused = new AtomicInteger();
        HttpServer server = serve(x -> {
            // Length -1 sends the 404 with no response body.
            x.sendResponseHeaders(404, -1);
            x.close();
            refused.incrementAndGet();
        });
        try {
            String name = obb(true).getName();
            aep.setExpansionURL(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
            aep.setExpansionFileName(0, name);
            // The size 1000 is what doesFileExist is asked about below, so any leftover file is
            // judged against it.
            aep.setExpansionFileSize(0, 1000);
            sdk().allow(Policy.LICENSED);
            Device.until(() -> refused.get() == 3); // each of the three parts answered 404
            // Any file left by the failed parts must not pass the existence check for the
            // registered name and size.
            Device.until(() -> !SdkObbFileUtils.doesFileExist(game, name, 1000, false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void licensedFilesDownloadThenSuccess() throws Exception {
        APKExpansionPolicy aep = policy();
        // Seed 1 makes the file contents the same on every run.
        Random rnd = new Random(1);
        final byte[][] data = {new byte[300001], new byte[70000]};
        rnd.nextBytes(data[0]);
        rnd.nextBytes(data[1]);
        HttpServer server = serve(x -> {
            // Paths containing main get the main file's bytes, any other path the patch file's.
            byte[] d = data[x.getRequestURI().getPath().contains("main") ? 0 : 1];
            String range = x.getRequestHeaders().getFirst("Range");
            int a = 0, b = d.length - 1;
            if (range != null) {
                // substring(6) skips "bytes=", so "bytes=100000-199999" gives a = 100000 and b =
                // 199999 and the reply is those 100000 bytes with status 206.
                String[] p = range.substring(6).split("-");
                a = Integer.parseInt(p[0]);
                b = Integer.parseInt(p[1]);
            }
            // The declared length b - a + 1 is the byte count written; a request with no Range
            // gets the whole file with 200.
            x.sendResponseHeaders(range == null ? 200 : 206, b - a + 1);
            x.getResponseBody().write(d, a, b - a + 1);
            x.close();
        });
        try {
            for (int i = 0; i < 2; i++) {
                String name = obb(i == 0).getName();
                aep.setExpansionURL(i, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name);
                aep.setExpansionFileName(i, name);
                aep.setExpansionFileSize(i, data[i].length);
            }
            // whether both files are whole when success is reported
            sdk().obbCallback = r -> got.add(r + (Arrays.equals(read(obb(true)), data[0]) && Arrays.equals(read(obb(false)), data[1])));
            assertEquals("obb download success", allow());
            // A single success answer, and the appended true shows both files were whole when it
            // was given.
            assertEquals(Arrays.asList("{\"sdk_result\":0,\"sdk_message\":\"obb download success\"}true"), got);
            assertTrue(sdk().obbFilesDelivered());
            // The download dialog is closed, yet its progress bar was left at 100.
            assertFalse(sdk().downloadDialog.isShowing());
            assertEquals(100, GameCallsTest.find(sdk().downloadDialog.getWindow().getDecorView(), android.widget.ProgressBar.class).getProgress());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Null on any read failure makes Arrays.equals false instead of throwing inside the callback.
     */
    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void licenceErrorCodesNamed() throws Exception {
        sdk().obbCallback = got::add;
        // Eight names for codes 0 to 7; codes 0 and 7 both map to application error.
        String[] names = {"application error", "invalid package name", "non matching uid", "not market managed",
                "check in progress", "invalid public key", "missing permission", "application error"};
        for (int code = 0; code < names.length; code++) {
            // Each code is fed straight to the SDK, with no download or licence check first.
            sdk().applicationError(code);
            Device.pump();
            assertEquals("Access obb resources exception(" + names[code] + ")", new JSONObject(got.remove(0)).getString("sdk_message"));
        }
    }
}
