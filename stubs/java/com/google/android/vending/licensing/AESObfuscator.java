// Stand-in for Play licensing (LVL) AESObfuscator, not the real library: holds the salt, package
// and device id the real one derives its key from (nothing here stores obfuscated data).
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt.clone();
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
