/*
 * Tracks the game activity and the SDK's HTML activity, and manages a floating assistive-touch
 * button over the game. createHtmlActivity only starts SDK_Activity with the internal extra; that
 * activity records itself through setHtmlActivity when it comes up. finishHtmlActivity clears the
 * record and finishes the activity. Button changes run on the game activity's UI thread, and
 * destroy finishes the HTML activity before the parent class tears down.
 */
package com.ralrinix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralrinix.sdk.util.LLXD_Logger;
import com.ralrinix.sdk.util.SdkScriptBuilder;
import com.ralrinix.sdk.util.UdpThread;

// Activities: the game activity, the SDK's HTML activity and the assistive touch

abstract class SDK_Base extends SDK_Permissions {
    protected Activity _gameActivity;
    protected Activity _htmlActivity;
    /** Only touched on the UI thread. */
    protected Button _assistiveTouch;

    SDK_Base(Activity activity) {
        super(activity);
        _gameActivity = activity;
        // Statistics must exist before the first dispatch.
        UdpThread.getInstance(activity.getApplicationContext());
    }

    /** Implemented by SDK_View. */
    abstract void evalJavascript(String js);

    public Activity getGameActivity() { return _gameActivity; }

    public Context getApplicationContext() { return _gameActivity.getApplicationContext(); }

    /**
     * Synchronized with the setters, so a caller on another thread sees the latest activity, or
     * null when none is up.
     */
    public synchronized Activity getHtmlActivity() { return _htmlActivity; }

    synchronized void setHtmlActivity(Activity activity) {
        LLXD_Logger.debug(String.format("SDK_Base.setHtmlActivity(%s)", activity));
        _htmlActivity = activity;
    }

    /**
     * Starts SDK_Activity as the HTML activity. False when one is already up.
     */
    public synchronized boolean createHtmlActivity() {
        LLXD_Logger.info("SDK_Base.createHtmlActivity()");
        // The field is set by SDK_Activity.onCreate, not here, so it stays null until the started
        // activity has come up.
        if (_htmlActivity != null) return false;
        Intent intent = new Intent(_gameActivity, SDK_Activity.class);
        intent.putExtra(SDK_Activity.EXTRA_INTERNAL, true);
        _gameActivity.startActivity(intent);
        return true;
    }

    /**
     * Finishes the HTML activity. False when there was none.
     */
    public synchronized boolean finishHtmlActivity() {
        LLXD_Logger.info("SDK_Base.finishHtmlActivity()");
        final Activity activity = _htmlActivity;
        if (activity == null) return false;
        // Cleared under the lock before finishing, so a second call returns false.
        // SDK_Activity.onDestroy later finds another activity, or none, and leaves the field
        // alone.
        _htmlActivity = null;
        // finish is posted to the activity's UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() { activity.finish(); }
        });
        return true;
    }

    /**
     * Shows a small button with the word (default "SDK") over the game activity; a tap tells the
     * page "assistive_touch_click".
     */
    public void setAssistiveTouch(final String word) {
        LLXD_Logger.info(String.format("SDK_Base.setAssistiveTouch(%s)", word));
        final Activity activity = _gameActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is built and added once, and later calls only change its text; an
                // empty or null word shows "SDK".
                if (_assistiveTouch == null) {
                    _assistiveTouch = new Button(activity);
                    _assistiveTouch.setTextSize(12);
                    _assistiveTouch.setAlpha(0.8f);
                    _assistiveTouch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            evalJavascript(SdkScriptBuilder.dispatchEvent("assistive_touch_click", "true"));
                        }
                    });
                    // Added to the game activity's content at the top-start corner, on top of
                    // whatever the game shows.
                    activity.addContentView(_assistiveTouch, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
                }
                _assistiveTouch.setText(TextUtils.isEmpty(word) ? "SDK" : word);
            }
        });
    }

    public void removeAssistiveTouch() {
        LLXD_Logger.info("SDK_Base.removeAssistiveTouch()");
        _gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_assistiveTouch == null) return;
                ViewGroup parent = (ViewGroup) _assistiveTouch.getParent();
                if (parent != null) parent.removeView(_assistiveTouch);
                // Nulling the field lets the next setAssistiveTouch build and add a fresh button.
                _assistiveTouch = null;
            }
        });
    }

    @Override
    public void destroy() {
        LLXD_Logger.debug("SDK_Base.destroy()");
        finishHtmlActivity();
        super.destroy();
    }
}
