/*
 * Reads, writes and removes string entries in the app's default SharedPreferences under fixed
 * keys. Getters return an empty string when a key is absent. Setters and removers use commit,
 * which writes synchronously and returns whether the write succeeded.
 */
package com.ralrinix.sdk.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPreferencesUtils {

    /**
     * This class reads and removes this key but has no setter for it.
     */
    public static String getEnjoyGuest(Activity mAct) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
        return prefs.getString("GUEST_TAG_FLAG", "");
    }

    public static boolean removeEnjoyGuest(Activity mAct) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("GUEST_TAG_FLAG");
        return editor.commit();
    }

    /**
     * Combines the stored account id and password into one JSON string, e.g.
     * {"acc_name":"u1","acc_pass":""} when only the account id exists. An empty string is returned
     * only if building the JSON fails.
     */
    public static String getEnjoyUser(Activity mAct) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("acc_name", prefs.getString("accountid", ""));
            jsonObj.putOpt("acc_pass", prefs.getString("password", ""));
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Both keys are removed in one commit, so they disappear together.
     */
    public static boolean removeEnjoyUser(Activity mAct) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("accountid");
        editor.remove("password");
        return editor.commit();
    }

    /**
     * Follows the same pattern for the auto-login key: it is read as a string and gives "" when
     * absent.
     */
    public static String getEnjoyLoginStatus(Activity mAct) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
        return prefs.getString("AUTO_LOGIN_STATUS", "");
    }

    public static boolean removeEnjoyLoginStatus(Activity mAct) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("AUTO_LOGIN_STATUS");
        return editor.commit();
    }

    public static String getGoogleParam(Activity mAct) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
        return prefs.getString("GOOGLE_PARAM", "");
    }

    /**
     * Overwrites any earlier value under the key that getGoogleParam reads.
     */
    public static boolean setGoogleParam(Activity mAct, String param) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("GOOGLE_PARAM", param);
        return editor.commit();
    }

    public static String getInstallSerial(Activity mAct) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
        return prefs.getString("INSTALL_SERIAL", "");
    }

    /**
     * Overwrites the value that getInstallSerial reads; none of the removal helpers here touch
     * this key.
     */
    public static boolean setInstallSerial(Activity mAct, String serial) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("INSTALL_SERIAL", serial);
        return editor.commit();
    }


}
