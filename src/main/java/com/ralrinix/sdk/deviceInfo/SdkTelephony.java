/*
 * Reads the device id, SIM operator and SIM serial through one TelephonyManager. Each getter turns
 * a missing service, a null value or a SecurityException into "".
 */
package com.ralrinix.sdk.deviceInfo;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM and device ids from TelephonyManager, "" when absent or not permitted.
 */
public class SdkTelephony {
    private final TelephonyManager _tm;

    public SdkTelephony(Context context) {
        // getSystemService may return null, so every getter checks _tm before using it.
        _tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getIMEI() {
        try {
            return _tm == null ? "" : orEmpty(_tm.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getSimOperator() {
        try {
            return _tm == null ? "" : orEmpty(_tm.getSimOperator());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getSimSerialNumber() {
        try {
            return _tm == null ? "" : orEmpty(_tm.getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
