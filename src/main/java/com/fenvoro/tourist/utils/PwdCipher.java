package com.fenvoro.tourist.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * A remembered password in the preferences: AES/GCM under a key that the phone's key store (AndroidKeyStore)
 * keeps, stored as "iv:ciphertext" in Base64.
 */
public class PwdCipher {
    /**
     * Changing this creates a new key, and values stored under the old key no longer decrypt.
     */
    private static final String ALIAS = "tourist_pwd";

    /** The stored form of pwd; "" (nothing remembered) when the key store can't encrypt. */
    public static String encrypt(String pwd) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is given, so the cipher picks a fresh random one on each call. That IV is
            // stored in front of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // NO_WRAP keeps each part on one line. Base64 has no ':', so splitting on ':'
            // separates the two parts exactly.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipher.doFinal(pwd.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The password from its stored form; a value stored in plain text by an earlier version reads as it is. */
    public static String decrypt(String stored) {
        if (TextUtils.isEmpty(stored)) {
            return "";
        }
        try {
            // A value without ':' gives a single part. parts[1] then throws, and the catch returns
            // the value unchanged.
            String[] parts = stored.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits that the encrypting cipher used by default.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return stored;
        }
    }

    private static SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded, with null, before any lookup.
        store.load(null);
        if (!store.containsAlias(ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            // Made on first use. The key stays inside the key store, and only its handle is
            // returned.
            return generator.generateKey();
        }
        return (SecretKey) store.getKey(ALIAS, null);
    }
}
