/*
 * Encrypts and decrypts a long with AES-128 in CBC mode, keyed from this device's unique id.
 * encodeData puts a fresh random IV in front of the ciphertext and Base64-encodes both. decodeData
 * splits them apart again, so only strings made with the same key decode.
 */
package com.selterio.utils;

import android.util.Base64;

import com.selterio.rodataprovider.dataproviders.MasterDataProvider;
import com.selterio.rodataprovider.utils.Device;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored licence-check time stamp with AES, keyed by this device's id, so that it
 * cannot be edited or copied to another device.
 */
public class EncryptDecryptHelper {

    /**
     * PKCS5 padding rounds the ciphertext up to whole 16-byte blocks.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private SecretKeySpec getKey() throws GeneralSecurityException {
        // Recomputed on each call from Device, which needs MasterDataProvider's context.
        String deviceId = new Device().getUniqueDeviceId(MasterDataProvider.getContext());
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes());
        // The first 16 bytes of the SHA-256 hash give a 128-bit AES key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public String encodeData(long iValue) {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call means the same value encodes differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            // For example, 12345 becomes the 5 bytes "12345", padded to one 16-byte block; with
            // the IV that makes 32 bytes, or 44 Base64 characters.
            byte[] data = cipher.doFinal(String.valueOf(iValue).getBytes("UTF-8"));
            byte[] all = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            // NO_WRAP keeps the text on one line; decodeData decodes with the same flag.
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            // Crypto failures become unchecked exceptions, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws Exception when iData was not made by encodeData on this device
     */
    public Long decodeData(String iData) throws Exception {
        byte[] all = Base64.decode(iData, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are the IV that encodeData wrote.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(all, 0, 16));
        // A wrong key or altered text usually fails the padding check and throws; text that
        // decrypts but is not a number throws NumberFormatException.
        return Long.valueOf(new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8"));
    }
}
