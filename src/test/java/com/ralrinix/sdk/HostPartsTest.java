/*
 * Checks the SDK's host-side pieces. The splash hands off on a timer to the activity named as
 * start_activity in the manifest, and a broadcast receiver forwards payment results to the page.
 * The tests also confirm the application is LLXD_Application and read the size checks a splash ad
 * view logs under the anythink tag. The ad helper sizes the view as thousandths of the screen and
 * returns those log lines in order.
 */
package com.ralrinix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.basead.ui.SplashAdView;
import com.ralrinix.sdk.page.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class HostPartsTest extends SdkTestBase {
    /** A splash whose manifest entry names no start_activity. */
    public static class NoTargetSplash extends SplashActivity {}

    @Test
    public void splashStartsItsTargetAfterTheDurationAndFinishes() {
        // The target must appear no sooner than 3 s after launch and is the example GameActivity.
        long start = System.currentTimeMillis();
        SplashActivity splash = Device.launch(SplashActivity.class, null);
        Device.until(() -> Device.top() != splash);
        assertTrue(System.currentTimeMillis() - start >= 3000);
        Activity target = Device.top();
        assertEquals("com.ralrinix.example.GameActivity", target.getClass().getName());
        for (Thread t : Thread.getAllStackTraces().keySet()) // cut the 5 s wait before finish()
            if (t.getClass().getEnclosingClass() == SplashActivity.class) t.interrupt();
        Device.until(splash::isFinishing);
        target.finish(); // the example game's onDestroy tears the SDK down
        Device.pump();
    }

    @Test
    public void splashWithoutStartActivityThrows() {
        // setup runs the activity's creation, which throws when the splash's manifest entry has no
        // start_activity.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(NoTargetSplash.class).setup());
        assertEquals("Manifest main activity not declare start_activity", e.getMessage());
    }

    @Test
    public void paytendBroadcastReachesThePage() throws Exception {
        // Sent only to this package; return_code and return_msg reach the page's paytend_result
        // event as code and message.
        game.sendBroadcast(new Intent("com.ralrinix.sdk.PAYTEND_RESULT").setPackage(game.getPackageName())
                .putExtra("return_code", "0000").putExtra("return_msg", "paid"));
        Device.pump();
        JSONObject r = new JSONObject(event("paytend_result"));
        assertEquals("0000 paid", r.getString("code") + " " + r.getString("message"));
    }

    @Test
    public void applicationIsTheSdks() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LLXD_Application);
    }

    /** What the ad view's checks logged, for an ad of that share of the screen (in 1/1000). */
    List<String> ad(int w, int h) {
        // w and h are in thousandths and integer-divided: on a 1080-pixel-wide screen, w 750 gives
        // 1080 * 750 / 1000 = 810 pixels.
        DisplayMetrics m = game.getResources().getDisplayMetrics();
        SplashAdView ad = new SplashAdView(game);
        ad.setAdContent(new View(game));
        game.addContentView(ad, new FrameLayout.LayoutParams(m.widthPixels * w / 1000, m.heightPixels * h / 1000));
        Device.pump();
        // show is called only after a first layout pass, so the first log line is the waiting
        // message and the second is the check's outcome.
        ad.show();
        Device.pump();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("anythink")) logs.add(i.msg);
        return logs;
    }

    @Test
    public void adShownAtThreeQuartersAndWaitsOutsideShowMode() {
        DisplayMetrics m = game.getResources().getDisplayMetrics();
        List<String> logs = ad(750, 750);
        assertEquals("Splash ad not in show mode yet, waiting for show()", logs.get(0));
        // The shown size is 75% of each screen side, truncated to int.
        assertEquals("Splash ad shown (" + (int) (0.75 * m.widthPixels) + "x" + (int) (0.75 * m.heightPixels) + ")", logs.get(1));
    }

    @Test
    public void adTooNarrowLogsWidth() {
        // At 740 thousandths the width is below the 75% minimum; the next test does the same for
        // the height.
        assertEquals("Splash display width is less than 75% of screen width!", ad(740, 1000).get(1));
    }

    @Test
    public void adTooShortLogsHeight() {
        assertEquals("Splash display height is less than 75% of screen height!", ad(1000, 740).get(1));
    }
}
