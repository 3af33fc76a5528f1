/*
 * When v is set, checks whether the view fills at least 75% of the screen in each dimension before
 * calling access$4600 if q() returns true, otherwise calls access$4700 without any size check.
 */
package com.anythink.basead.ui;

import android.util.Log;

final class SplashAdView$9 implements Runnable
{
    final SplashAdView adView;

    SplashAdView$9(SplashAdView adView)
    {
        this.adView = adView;
    }

    @Override
    public final void run()
    {
        // With v null the task does nothing.
        if (adView.v == null)
            return;
        if (adView.q())
        {
            int width = adView.getWidth();
            int height = adView.getHeight();
            int screenWidth = adView.getResources().getDisplayMetrics().widthPixels;
            // Example: a 1920-pixel-high display gives a minimum of 1440; the cast truncates
            // fractional pixels.
            int minHeight = (int)(0.75D * adView.getResources().getDisplayMetrics().heightPixels);
            // Failing either size check only logs and returns, so access$4600 is not called.
            if (width < (int)(0.75D * screenWidth))
            {
                Log.e("anythink", "Splash display width is less than 75% of screen width!");
                return;
            }
            if (height < minHeight)
            {
                Log.e("anythink", "Splash display height is less than 75% of screen height!");
                return;
            }
            SplashAdView.access$4600(adView);
            return;
        }
        SplashAdView.access$4700(adView);
    }
}
