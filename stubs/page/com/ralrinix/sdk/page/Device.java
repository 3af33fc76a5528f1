package com.ralrinix.sdk.page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device side of a Robolectric run, for tests and the example: Robolectric neither launches
 * started activities nor destroys finished ones, and runs the main looper paused.
 */
public final class Device {
    private static final List<ActivityController<? extends Activity>> live = new ArrayList<>();

    private Device() {}

    /** Builds and shows an activity (create, start, resume, visible). */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        live.add(c);
        return c.get();
    }

    /**
     * Runs the main looper, launches activities that were started and destroys finished ones,
     * until nothing more happens. Started intents that name no activity class are left alone
     * (a sign-in screen: see answer).
     */
    @SuppressWarnings("unchecked")
    public static void pump() {
        boolean busy = true;
        while (busy) {
            ShadowLooper.idleMainLooper();
            busy = false;
            Intent it;
            while ((it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Class<?> cls = activityClass(it);
                if (cls == null) continue;
                launch((Class<Activity>) cls, it);
                busy = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
                if (c.get().getApplication() != RuntimeEnvironment.getApplication()) {
                    live.remove(c); // left over from an earlier test
                } else if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    live.remove(c);
                    busy = true;
                }
            }
        }
    }

    /** Lets the clock run on by ms (delayed posts fall due), then pumps. */
    public static void pump(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        pump();
    }

    /** Pumps until the condition holds (other threads are waited for), at most 20 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            pump();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The most recently launched activity still up, or null. */
    public static Activity top() {
        for (int i = live.size() - 1; i >= 0; i--)
            if (!live.get(i).get().isFinishing()) return live.get(i).get();
        return null;
    }

    /** The first live activity of that class, or null. */
    public static <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> c : live)
            if (cls.isInstance(c.get()) && !c.get().isFinishing()) return cls.cast(c.get());
        return null;
    }

    /**
     * Answers the pending startActivityForResult of the top activity (e.g. a sign-in screen) as
     * the user would; returns the request intent, or null when none is pending.
     */
    public static Intent answer(int resultCode, Intent data) {
        if (top() == null) return null;
        ShadowActivity top = shadowOf(top());
        ShadowActivity.IntentForResult request;
        do { // plain startActivity calls are listed too, with request code -1
            request = top.getNextStartedActivityForResult();
        } while (request != null && request.requestCode < 0);
        if (request == null) return null;
        top.receiveResult(request.intent, resultCode, data);
        pump();
        return request.intent;
    }

    /** Destroys every activity still up (for a test's teardown). */
    public static void reset() {
        for (ActivityController<? extends Activity> c : live) {
            if (!c.get().isFinishing()) c.get().finish();
        }
        pump();
        live.clear();
    }

    private static Class<?> activityClass(Intent it) {
        if (it.getComponent() == null) return null;
        try {
            Class<?> cls = Class.forName(it.getComponent().getClassName());
            return Activity.class.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
