/*
 * Encrypts and decrypts text with AES, using the MD5 digest of the seed's UTF-8 bytes as the key
 * and Base64 for the ciphertext. The string methods catch every exception and return an empty
 * string, while the byte methods throw. Both directions build the cipher from the same bare "AES"
 * name, so their defaults match and a round trip on one platform restores the input.
 */
package com.ralrinix.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    public static String decrypt(String seed, String encrypted) {
        try {
            byte[] rawKey = seed.getBytes("UTF-8");
            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);
            byte[] result = decrypt(rawKey, enc);
            return new String(result, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] decrypt(byte[] rawKey, byte[] encrypted) throws Exception {
        byte[] raw = getRawKey(rawKey);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static String encrypt(String seed, String cleartext) {
        try {
            byte[] rawKey = seed.getBytes("UTF-8");
            byte[] result = encrypt(rawKey, cleartext.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks, and decode accepts them back.
            return new String(Base64.encode(result, Base64.DEFAULT));
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] encrypt(byte[] rawKey, byte[] clear) throws Exception {
        byte[] raw = getRawKey(rawKey);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);

    }

    /**
     * MD5 always gives 16 bytes, so a seed of any length becomes a 128-bit AES key.
     */
    protected static byte[] getRawKey(byte[] seed) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(seed);
        return digest.digest();
    }
}
