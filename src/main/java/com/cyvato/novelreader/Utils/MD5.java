/*
 * Hashes bytes with the JDK's MD5 MessageDigest and hex-encodes each digest byte.
 */
package com.cyvato.novelreader.Utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * MD5 of the bytes as 32 lowercase hex digits.
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 so it prints as two digits; for
                // example, -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing algorithm becomes an unchecked error.
            throw new IllegalStateException(e);
        }
    }
}
