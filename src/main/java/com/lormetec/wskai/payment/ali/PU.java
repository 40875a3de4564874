package com.lormetec.wskai.payment.ali;

import android.content.Context;
import android.util.Base64;

import com.galtenor.kxqp.util.UserPrefs;
import com.lormetec.wskai.free.FSU;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Pay and account helpers. decrypt reads the server's answers: Base64 (no line breaks) of
 * AES/CBC/PKCS5Padding cipher text whose key also serves as the IV, the same as AES.encrypt.
 */
public class PU {

    public static String decrypt(String data, String key, String charset) throws Exception {
        byte[] raw = key.getBytes(charset);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        return new String(cipher.doFinal(Base64.decode(data.trim(), Base64.NO_WRAP)), charset);
    }

    /** A paying member; with includeTrial a running free trial counts as well. */
    public static boolean isVip(Context context, boolean includeTrial) {
        return UserPrefs.getInstance().isMember(context) || (includeTrial && FSU.getInstance(context).isValid());
    }

    /** A paid membership: user version above 1 and not 4. */
    public static boolean isPaid(Context context) {
        int version = UserPrefs.getInstance().getUserVersion(context);
        return version > 1 && version != 4;
    }
}
