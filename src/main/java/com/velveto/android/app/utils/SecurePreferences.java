/*
 * Wraps a private SharedPreferences file. Each value is stored as Base64 of a random 16-byte IV
 * followed by its AES-CBC ciphertext, under an AES key that is the SHA-256 digest of the given
 * secret. With key encryption on, each key name is replaced by the Base64 of its HMAC-SHA256 under
 * the same key. That HMAC gives the same output for the same name, so a name always maps to the
 * same stored entry. put writes or removes an entry, and getString reads and decrypts one. A
 * stored value that cannot be decoded or decrypted reads as null.
 */
package com.velveto.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A preferences file whose values are stored AES-encrypted under a key derived from the given
 * secret; with encryptKeys the key names are stored as their HMAC, so neither shows in plain.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences mPreferences;
    private final SecretKeySpec mKey;
    private final boolean mEncryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey,
                             boolean encryptKeys) {
        mPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        mEncryptKeys = encryptKeys;
        try {
            // SHA-256 yields 32 bytes, so the AES key is 256 bits whatever the secret's length.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(secureKey.getBytes(StandardCharsets.UTF_8));
            mKey = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        // A null value removes the entry, so getString then answers null, as it does for a key
        // never stored.
        if (value == null) {
            mPreferences.edit().remove(toKey(key)).apply();
        } else {
            mPreferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    /**
     * Null for a key never stored.
     */
    public String getString(String key) {
        String stored = mPreferences.getString(toKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    private String toKey(String key) {
        if (!mEncryptKeys)
            return key;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(mKey);
            // Unlike the value encryption, the HMAC has no random part; otherwise a key written
            // once could not be found again.
            return encode(mac.doFinal(key.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String value) {
        try {
            // A fresh IV on every write means storing the same value twice gives different stored
            // strings.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout: bytes 0 to 15 hold the IV and the rest is ciphertext, which decrypt splits
            // at IV_LENGTH. For example, a 5-byte value pads to one 16-byte block, so 32 bytes go
            // to Base64.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return encode(result);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // If the decoded data is shorter than 16 bytes, IvParameterSpec throws
            // IllegalArgumentException, which is caught like bad Base64, a wrong key or bad
            // padding, and the result is null.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line and matches the flag that decrypt decodes with.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
