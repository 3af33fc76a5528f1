// Stand-in for the Facebook SDK, not the real library: keeps the request code the sign-in uses.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static int callbackRequestCodeOffset = 0xface;

    public static void sdkInitialize(Context context, int callbackRequestCodeOffset) {
        FacebookSdk.callbackRequestCodeOffset = callbackRequestCodeOffset;
    }

    public static int getCallbackRequestCodeOffset() {
        return callbackRequestCodeOffset;
    }
}
