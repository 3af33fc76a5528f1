/*
 * Starts system activities from any Context: dialer, SMS composer, browser, package installer and
 * uninstaller. Each method builds an intent and hands it to start, which adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.ralrinix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Phone actions, each by the matching Android intent in a new task.
 */
public class SdkPhoneUtils {

    public static void callPhone(Context context, String number) {
        // ACTION_DIAL only fills in the dialer and does not place the call. Uri.fromParts encodes
        // the number, so characters such as '#' survive.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendMessage(Context context, String number, String text) {
        // The number is joined into the smsto: URI without encoding; the text travels in the
        // "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    public static void openBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void installPackageArchive(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        start(context, intent);
    }

    /**
     * Returns false when the package is not installed.
     */
    public static boolean uninstallPackage(Context context, String packageName) {
        try {
            // The lookup only proves the package exists; its result is not kept.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LLXD_Logger.warn(String.format("SdkPhoneUtils.uninstallPackage(%s) not installed.", packageName));
            return false;
        }
        start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
        return true;
    }

    private static void start(Context context, Intent intent) {
        // A non-Activity Context needs this flag to start an activity. startActivity throws
        // ActivityNotFoundException when nothing handles the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
