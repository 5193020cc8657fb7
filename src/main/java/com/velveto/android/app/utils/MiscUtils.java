/*
 * Hashes an object's toString text with MD5 into 32 uppercase hex digits, returning null for null
 * input or a missing algorithm.
 */
package com.velveto.android.app.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MiscUtils {

    public static String md5(final Object s) {
        if (s == null)
            return null;
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.toString().getBytes());
            byte messageDigest[] = digest.digest();

            // Padding to 32 digits keeps leading zeros, which the positive BigInteger would drop.
            return String.format("%032X", new BigInteger(1, messageDigest));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
