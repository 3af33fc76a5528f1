/*
 * Shows a full-screen splash image from the app's assets, chosen by the screen type reported by
 * SdkDevice and the current orientation. After a delay, it opens the activity named in this
 * activity's manifest meta-data. onCreate records orientation and screen type, sets the window
 * background colour from meta-data, builds the image view and schedules the switch.
 * onConfigurationChanged updates the orientation and reloads the image. The switch runs on a
 * background thread that sleeps, starts the target activity, sets RESULT_OK, waits five more
 * seconds and then finishes this activity.
 */
package com.ralrinix.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrinix.sdk.deviceInfo.SdkDevice;
import com.ralrinix.sdk.util.LLXD_Logger;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends SDK_Activity {

    // Asset path of the splash image: screen type, then orientation (landscape or portrait)
    final public static String SPLASH_PATH_FORMAT = "LLXDGAME/res/drawable-%s/splash_%s.png";

    protected String _splashOrientation;
    protected String _splashScreenType;
    protected ImageView _splashImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any orientation other than landscape, including undefined, maps to "portrait".
        _splashOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        SdkDevice deviceInfo = new SdkDevice(this);
        _splashScreenType = deviceInfo.getScreenType();
        // When getIsInternal() is true, only the orientation and screen type are recorded: no
        // background, no splash image and no scheduled switch.
        if(this.getIsInternal()) return;
        getWindow().setBackgroundDrawable(new ColorDrawable(optMataDataInt("background_color", Color.WHITE)));
        refreshSplash();
        delaySwitchActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        _splashOrientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        if(this.getIsInternal()) return;
        refreshSplash();
    }

    private void refreshSplash(){
        // For example, screen type X in landscape gives
        // "LLXDGAME/res/drawable-X/splash_landscape.png".
        String path = String.format(SPLASH_PATH_FORMAT, _splashScreenType, _splashOrientation);
        // The view is created and added to _stage once, then reused on each configuration change
        // so that repeated refreshes never stack views.
        if(_splashImageView == null)
        {
            _splashImageView = new ImageView(this);
            _splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            _splashImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _stage.addView(_splashImageView);
        }
        Bitmap bmp = getImageFromAssets(path);
        // If the asset is missing or cannot be decoded, whatever image the view already shows
        // stays in place.
        if(null == bmp) return;
        _splashImageView.setImageBitmap(bmp);
    }

    /**
     * Returns null when the asset cannot be opened (a warning is logged) or when BitmapFactory
     * cannot decode it; errors on close are ignored.
     */
    private Bitmap getImageFromAssets(String fileName) {
        Bitmap bitmap = null;
        AssetManager am = getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LLXD_Logger.warn(String.format("Asset %s not found", fileName));
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    public void delaySwitchActivity()
    {
        String activityFullName = getMataDataString("start_activity");
        // getMataDataString returns null when the lookup fails, so a missing key and an unreadable
        // manifest both end here.
        if(TextUtils.isEmpty(activityFullName)) throw new RuntimeException("Manifest main activity not declare start_activity");
        Class<?> cls = null;
        try{
            cls = Class.forName(activityFullName);
        }catch (Exception e){
            throw new RuntimeException(String.format("%s not found.", activityFullName));
        }
        // If duration_seconds is absent, the default of 3 gives 3 * 1000L = 3000 ms; the long
        // multiply keeps large second counts from overflowing int.
        int duration = optMataDataInt("duration_seconds", 3);
        long milliseconds = duration * 1000L;
        LLXD_Logger.info(String.format("Start %s on %d milliseconds after",
                activityFullName,
                milliseconds));
        delaySwitchActivity(cls, milliseconds);
    }

    public String getMataDataString(final String key){
        try {
            ActivityInfo actInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            // If the activity has no meta-data, metaData is null; the resulting exception is
            // caught and null is returned.
            return actInfo.metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    public int optMataDataInt(final String key, final int defaultVal){
        try {
            ActivityInfo actInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            // Any lookup failure, including null metaData, falls back to defaultVal.
            return actInfo.metaData.getInt(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public void delaySwitchActivity(final Class<?> cls, final long time){
        new Thread(){
            @Override
            public void run() {
                try {
                    // If interrupted here, the target is never started, but the result is still
                    // set and the activity still finishes after five seconds.
                    Thread.sleep(time);
                    Intent it = new Intent(getApplicationContext(), cls);
                    it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(it);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The result is set before the extra five-second wait, so this activity stays
                // alive briefly under the newly started target before finish().
                setResult(RESULT_OK);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }.start();
    }


}
