// Stand-in for AnyThink's splash ad view (com.anythink.basead.ui.SplashAdView), not the real ad SDK.
// Its shown-check is the SDK's SplashAdView$9, which this view posts when it is attached
// and when show() is called on an attached view; the stand-in's branches only log.
package com.anythink.basead.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class SplashAdView extends FrameLayout {
    private static final String TAG = "anythink";

    /** The ad content; null until setAdContent. */
    View v;
    private boolean showMode;
    private Runnable pendingCheck;

    public SplashAdView(Context context) {
        super(context);
    }

    public void setAdContent(View content) {
        if (v != null) {
            removeView(v);
        }
        v = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view in its show mode; the check runs once the view is attached and laid out. */
    public void show() {
        showMode = true;
        if (isAttachedToWindow()) {
            postCheck();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postCheck();
    }

    /** One pending check at a time: a newer request replaces the one not yet run. */
    private void postCheck() {
        removeCallbacks(pendingCheck);
        pendingCheck = new SplashAdView$9(this);
        post(pendingCheck);
    }

    boolean q() {
        return showMode;
    }

    static void access$4600(SplashAdView view) {
        Log.i(TAG, "Splash ad shown (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    static void access$4700(SplashAdView view) {
        Log.i(TAG, "Splash ad not in show mode yet, waiting for show()");
    }
}
