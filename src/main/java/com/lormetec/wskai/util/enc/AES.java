package com.lormetec.wskai.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a 16-byte key (CommonData.AESKey unless one is given) that also
 * serves as the IV; the cipher text travels as Base64 without line breaks. The server speaks the
 * same.
 */
public final class AES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private AES() {
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        return cipher;
    }

    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }

    /** Null for null input; text that is not such cipher text throws IllegalArgumentException. */
    public static String decrypt(String encrypted, String key) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted.trim(), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES decrypt failed", e);
        }
    }

    public static String encrypt(String plain) {
        return encrypt(plain, CommonData.AESKey);
    }

    public static String encryptToBase64(String plain) {
        return encrypt(plain, CommonData.AESKey);
    }

    public static String decrypt(String encrypted) {
        return decrypt(encrypted, CommonData.AESKey);
    }
}
