/*
 * Reads facts about the running app and device through the Context given at construction, from the
 * PackageManager, the display metrics and Environment. The three package lookups share the
 * packageInfo helper and turn any failure into "" or 0. The storage path, installed-package list
 * and screen type let their exceptions propagate to the caller.
 */
package com.ralrinix.sdk.deviceInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ralrinix.sdk.util.SdkMd5Utils;

import org.json.JSONArray;

/**
 * Package and screen facts of the running app.
 */
public class SdkDevice {
    private final Context _context;

    public SdkDevice(Context context) {
        _context = context;
    }

    /**
     * Always queries this app's own package with the given flags, and throws NameNotFoundException
     * rather than returning null.
     */
    private PackageInfo packageInfo(int flags) throws PackageManager.NameNotFoundException {
        return _context.getPackageManager().getPackageInfo(_context.getPackageName(), flags);
    }

    /**
     * MD5 of the first signing certificate, "" when it cannot be read.
     */
    public String getPackageSignatureHash() {
        try {
            // Any failure lands in the catch and yields "", including a null or empty signatures
            // array.
            return SdkMd5Utils.MD5(packageInfo(PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }

    public String getPackageVersion() {
        try {
            String name = packageInfo(0).versionName;
            // A manifest without versionName gives null here, which is mapped to "" so callers
            // never see null.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public int getPackageVersionCode() {
        try {
            return packageInfo(0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Installed package names as a JSON array string.
     */
    public String getInstalledPackages() {
        JSONArray names = new JSONArray();
        // Flags 0 asks for no extra package details; only packageName is read from each entry.
        for (PackageInfo info : _context.getPackageManager().getInstalledPackages(0)) {
            names.put(info.packageName);
        }
        return names.toString();
    }

    /**
     * The density bucket, e.g. "xhdpi" for 320 dpi.
     */
    public String getScreenType() {
        int dpi = _context.getResources().getDisplayMetrics().densityDpi;
        // The checks run in ascending order, so each dpi falls in the first bucket whose bound it
        // does not exceed. For example, 400 dpi passes hdpi (240) and xhdpi (320) and stops at
        // xxhdpi (480). Anything above DENSITY_XXHIGH is reported as xxxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }
}
