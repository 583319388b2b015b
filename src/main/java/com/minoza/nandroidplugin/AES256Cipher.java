/*
 * Encrypts and decrypts strings with one fixed key. Each call builds a new Cipher from it, so the
 * methods share no cipher state.
 */
package com.minoza.nandroidplugin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5Padding over UTF-8 text, Base64 out and in, for encAES/decAES.
 * The IV is the first 16 bytes of the key.
 */
public class AES256Cipher {

    private static final String secretKey = "NAndroidPluginAES256CipherKey_32";

    private static Cipher getCipher(int mode) throws Exception {
        // The constant's 32 ASCII characters give 32 key bytes, which selects AES-256.
        byte[] keyBytes = secretKey.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes, 0, 16));
        return cipher;
    }

    public static String AES_Encode(String str) throws Exception {
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
        // Example: a 5-byte string pads to one 16-byte block and comes out as 24 Base64 characters
        // on one line.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String AES_Decode(String str) throws Exception {
        // Bad Base64 or bad padding throws, and the exception reaches the caller.
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }
}
