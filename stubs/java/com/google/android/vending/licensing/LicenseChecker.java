// Stand-in for Play licensing (LVL) LicenseChecker, not the real library: it reads the app's
// public key as the real one does, but its licence server always refuses (NOT_LICENSED).
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class LicenseChecker {
    private final Context context;
    private final Policy policy;
    private final PublicKey publicKey;

    /** @throws IllegalArgumentException when the key is not a base64 X.509 RSA public key */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = generatePublicKey(encodedPublicKey);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        if (encodedPublicKey == null || encodedPublicKey.trim().isEmpty()) {
            throw new IllegalArgumentException("public key is empty");
        }
        try {
            byte[] decoded = Base64.getMimeDecoder().decode(encodedPublicKey);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        } catch (Exception e) {
            throw new IllegalArgumentException("public key not valid: " + e.getMessage(), e);
        }
    }

    /** The stand-in server never licenses: the callback always gets dontAllow(NOT_LICENSED). */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", "licence check for " + context.getPackageName() + " (" + publicKey.getAlgorithm() + " key): not licensed");
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
