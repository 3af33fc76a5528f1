/*
 * Reports network facts for the SDK. getMACAddresses lists each interface's hardware address as a
 * JSON object, getMACAddress parses that same string back and picks one entry, and getNetworkType
 * asks ConnectivityManager for the active network's type. Failures come back as "", "{}" or -1
 * rather than as exceptions.
 */
package com.ralrinix.sdk.deviceInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts: hardware addresses and the active network type.
 */
public class SdkNetwork {
    private final Context _context;

    public SdkNetwork(Context context) {
        _context = context;
    }

    /**
     * wlan0's address, else the first hardware address, else "".
     */
    public String getMACAddress() {
        try {
            // The map is rebuilt from its string form; with no interfaces that string is "{}", so
            // length() is 0 and the result is "".
            JSONObject all = new JSONObject(getMACAddresses());
            if (all.has("wlan0")) return all.getString("wlan0");
            return all.length() == 0 ? "" : all.getString(all.keys().next());
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Every interface with a hardware address, as a JSON object name -> "aa:bb:...".
     */
    public String getMACAddresses() {
        JSONObject result = new JSONObject();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Interfaces that report a null or empty hardware address are left out.
                if (mac == null || mac.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte prints as two lowercase hex digits; a negative byte prints in its
                    // unsigned form, so (byte) -1 gives "ff".
                    sb.append(String.format("%02x", b));
                }
                result.put(ni.getName(), sb.toString());
            }
        } catch (Exception e) {
            // An error part way through keeps the interfaces already collected in the result.
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * ConnectivityManager's type of the active network, -1 when there is none.
     */
    public int getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // -1 covers three cases: no active network, no connectivity service, and a missing
            // permission.
            return info == null ? -1 : info.getType();
        } catch (SecurityException e) {
            return -1;
        }
    }
}
