/*
 * Encrypts and decrypts text, building a fresh Cipher on each call from the given key and a fixed
 * IV. encryptDES turns UTF-8 bytes into ciphertext and then Base64 without line breaks; decryptDES
 * reverses those steps. Any failure, such as bad Base64, a short key or bad padding, becomes an
 * IllegalArgumentException.
 */
package com.cyvato.novelreader.Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) over UTF-8 text, Base64 on the wire: the cipher of every request
 * parameter and every reply of the app's server.
 */
public class DES {

    /**
     * Both directions use this same IV, so text decrypts only with the key it was encrypted with.
     */
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8};

    public static String mypassword() {
        return "dwmread8";
    }

    public static String encryptDES(String text, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decryptDES(String text, String key) {
        try {
            byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec takes the first 8 bytes of the key's UTF-8 form and throws when there are
        // fewer than 8.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))), new IvParameterSpec(IV));
        return cipher;
    }
}
