/*
 * Example game screen that builds a title-only layout, wires an SDK listener that prints each
 * callback, and lays a full-screen ad splash over it. onCreate creates the listener before the ad.
 * onResume and onDestroy both use the listener field, so they rely on onCreate having set it.
 * onResume forwards to the listener, and onDestroy tears down the listener and then the SDK
 * singleton before the activity itself goes.
 */
package com.ralrinix.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.basead.ui.SplashAdView;
import com.ralrinix.sdk.LLXD_SDK;
import com.ralrinix.sdk.LLXD_SDKListener;

/**
 * The example game: the SDK's caller. SplashActivity starts it (manifest meta-data
 * start_activity). It starts the SDK with a listener that prints every callback, and shows an ad
 * splash (AnyThink's SplashAdView, a stand-in here).
 */
public class GameActivity extends Activity {
    /**
     * Set in onCreate and read by onResume and onDestroy, which rely on onCreate having run first.
     */
    LLXD_SDKListener listener;

    /**
     * The "[game]" prefix tells these lines apart from the host runner's "[host]" lines in the
     * same output.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Example game");
        layout.addView(title);
        setContentView(layout);

        // The listener takes this activity, and each override only logs its arguments.
        // onLoginSuccess prints just the token and onPaySuccess just the two trade numbers, so the
        // raw result string is left out of those two.
        listener = new LLXD_SDKListener(this) {
            @Override public void onInit(int status, String result) { print("onInit " + status + " " + result); }
            @Override public void onReady(int status, String result) { print("onReady " + status + " " + result); }
            @Override public void onLoginSuccess(String token, String result) { print("onLoginSuccess token=" + token); }
            @Override public void onLoginCancel(String result) { print("onLoginCancel " + result); }
            @Override public void onLoginFail(String message, int status, String result) { print("onLoginFail " + status + " " + message); }
            @Override public void onPaySuccess(String tradeNo, String outTradeNo, String result) { print("onPaySuccess trade_no=" + tradeNo + " out_trade_no=" + outTradeNo); }
            @Override public void onPayCancel(String result) { print("onPayCancel " + result); }
            @Override public void onPayFail(String message, int status, String result) { print("onPayFail " + status + " " + message); }
            @Override public void onLogoutSuccess(String result) { print("onLogoutSuccess " + result); }
            @Override public void onLogoutCancel(String result) { print("onLogoutCancel " + result); }
            @Override public void onLogoutFail(String message, int status, String result) { print("onLogoutFail " + status + " " + message); }
            @Override public void onExitSuccess(String result) { print("onExitSuccess " + result); }
            @Override public void onExitCancel(String result) { print("onExitCancel " + result); }
            @Override public void onExitFail(String message, int status, String result) { print("onExitFail " + status + " " + message); }
            @Override public void onObbDownloadSuccess(String obbPath, String result) { print("onObbDownloadSuccess " + result); }
            @Override public void onObbDownloadFail(String reason, String result) { print("onObbDownloadFail " + result); }
        };

        // The ad splash over the game; it asks to be shown once laid out.
        final SplashAdView ad = new SplashAdView(this);
        TextView content = new TextView(this);
        content.setText("AD");
        content.setBackgroundColor(Color.BLACK);
        ad.setAdContent(content);
        ad.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Removing the listener before show() makes the ad show once, on the first layout
                // pass; any later layout change would otherwise call show() again.
                ad.removeOnLayoutChangeListener(this);
                ad.show();
            }
        });
        // addContentView adds the ad beside the layout set above instead of replacing it, and
        // MATCH_PARENT on both axes makes it cover the whole content area.
        addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener gets every resume, including the first one right after onCreate.
        listener.onResume();
    }

    @Override
    protected void onDestroy() {
        listener.destroy();
        LLXD_SDK.getInstance().destroy();
        super.onDestroy();
    }
}
