/*
 * Reads and writes user settings in SharedPreferences. Most values sit in "USERINFO" as strings
 * encrypted with AES. Typed readers decrypt and parse, and give 0, false or "" when a key is
 * missing or a step fails. Writers encrypt the value's String.valueOf form. A few flags are stored
 * unencrypted in other files, and the user id is also cached in a static field.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormetec.wskai.util.LogUtil;
import com.lormetec.wskai.util.enc.AES;

public class UserPrefs {

    public static final String TAG;
    public static UserPrefs instance;
    /**
     * Once set, getUserId returns this without reading preferences; setUserId keeps it current.
     */
    public static String cachedUserId;

    static {
        TAG = "x1";
    }

    @Deprecated
    public UserPrefs() {
    }

    public static void logMessage(String msg) {
        LogUtil.b(TAG, msg);
    }

    public static UserPrefs getInstance() {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Numbers are converted directly, with fractions truncated; null and unparseable text give -1.
     * Example: 4.2 as a Double gives 4, while the text "4.2" gives -1.
     */
    public static final long toLong(Object value) {
        long defaultValue = -1;
        if (value instanceof Number) return ((Number) value).longValue();
        if (value == null) return defaultValue;
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A member needs a version above 0 other than 4; a missing or unreadable version reads as 0
     * and gives false.
     */
    public boolean isMember(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int version = this.readInt(sharedPreferences, "USER_V001");

        if (version > 0 && version != 4) {
            logMessage("v_p_is");
            return true;
        }

        logMessage("v_p_no");
        return false;
    }

    public boolean getBoolean2(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) return false;

        try {
            String encrypted = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(encrypted)) {
                // Boolean.valueOf is true only for "true", ignoring case; any other decrypted text
                // gives false.
                return Boolean.valueOf(AES.decrypt(encrypted, CommonData.AESKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int readUserInt(final Context context, final String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return readInt(sharedPreferences, key);
    }

    /**
     * A missing key, a decrypt failure and non-numeric text all give 0, so they cannot be told
     * apart from a stored 0.
     */
    public int readInt(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) return 0;

        try {
            String encrypted = sharedPreferences.getString(key, "");
            if (!TextUtils.isEmpty(encrypted)) {
                String decrypted = AES.decrypt(encrypted, CommonData.AESKey);
                return Integer.valueOf(decrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isLoggedIn(Context context) {
        if (context == null) return false;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            return this.getBoolean2(sharedPreferences, CommonData.USER_STATUS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public long readLong(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) return 0L;

        // A missing key defaults to AES.encrypt("0") rather than "", so it goes through the same decrypt
        // path. A decrypt failure returns 0, while non-numeric decrypted text returns -1 through
        // toLong.
        String encrypted = sharedPreferences.getString(key, AES.encrypt("0"));
        try {
            String decrypted = AES.decrypt(encrypted, CommonData.AESKey);
            return toLong(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public String getPhoneNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return readString(sharedPreferences, CommonData.USER_PHONENUMBER);
    }

    /**
     * Stored unencrypted; -1 means the toggle was never written.
     */
    public int getPrivateToggle(Context context) {
        return context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE).getInt("is_on", -1);
    }

    /**
     * The first result is cached, even "0" for a missing id, so a value stored by other means is
     * not seen until setUserId updates the cache.
     */
    public String getUserId(Context context) {
        if (!TextUtils.isEmpty(cachedUserId)) {
            return cachedUserId;
        }
        int rid = readInt(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), "USER_ID");
        String uid = rid != 0 ? String.valueOf(rid) : "0";
        cachedUserId = uid;
        return uid;
    }

    public int getUserIdNumber(Context context) {
        String uid = getUserId(context);
        // isDigitsOnly rejects the minus sign, so a negative stored id such as "-5" gives 0 here.
        if (!TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
            return Integer.parseInt(uid);
        }
        return 0;
    }

    public String readString(SharedPreferences sharedPreferences, final String key) {
        if (sharedPreferences == null || TextUtils.isEmpty(key)) return "";

        try {
            final String encrypted = sharedPreferences.getString(key, "");
            if (TextUtils.isEmpty(encrypted)) {
                return "";
            }
            final String decrypted = AES.decrypt(encrypted, CommonData.AESKey);
            // A null from decrypt is turned into "", so callers never get null.
            return decrypted != null ? decrypted : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getUserVersion(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return readInt(sharedPreferences, "USER_V001");
    }

    /**
     * A status of -1 means not yet set; the value is then copied from the "app_added" flag in
     * "hello" into this file and returned, and later calls give status == 1.
     */
    public boolean hasAddedApp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        int status = sharedPreferences.getInt("key_apps_add_status", -1);
        logMessage("hasAddApp: " + status);
        if (status == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            SharedPreferences hello = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
            boolean hasAdd = hello.getBoolean("app_added", false);
            if (hasAdd) {
                editor.putInt("key_apps_add_status", 1).apply();
            } else {
                editor.putInt("key_apps_add_status", 0).apply();
            }
            return hasAdd;
        }
        return status == 1;
    }

    public void setSwitchAccount(Context context, boolean isSwitch) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        getInstance().writeBoolean(sharedPrefs, "SWITCH_ACCOUNT", isSwitch);
    }

    public void setUserVersion(Context context, int version) {
        // Negative versions are ignored, and the stored value is left as it was.
        if (version < 0) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        writeInt(sharedPreferences, "USER_V001", version);
    }

    /**
     * Stores "true" or "false" encrypted, which getBoolean2 reads back; writeBooleanValue writes
     * the same form.
     */
    public void writeBoolean(SharedPreferences preferences, String key, boolean val) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        String ret = AES.encrypt(String.valueOf(val));
        preferences.edit().putString(key, ret).apply();
    }

    public void writeBooleanValue(SharedPreferences preferences, String key, boolean val) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        String ret = AES.encrypt(String.valueOf(val));
        preferences.edit().putString(key, ret).apply();
    }

    /**
     * Sets status 1, so hasAddedApp returns true without reading the "hello" file.
     */
    public void markAppAdded(Context context) {
        logMessage("setHasAddApp: ");
        SharedPreferences sharedPreferences = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("key_apps_add_status", 1).apply();
    }

    public void writeInt(SharedPreferences preferences, String key, int value) {
        if (preferences == null || TextUtils.isEmpty(key)) {
            return;
        }
        String ret = AES.encrypt(String.valueOf(value));
        preferences.edit().putString(key, ret).apply();
    }

    /**
     * Stored as an unencrypted boolean, outside the encrypted USERINFO values.
     */
    public void setMinifyEnabled(Context context, boolean enabled) {
        logMessage("setMinifyOpen: " + enabled);
        final SharedPreferences sp = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        sp.edit().putBoolean("lastShowMinify", enabled).apply();
    }

    public void setUserId(Context context, int rid) {
        logMessage("setRid: " + rid);
        SharedPreferences userinfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        writeInt(userinfoPrefs, "USER_ID", rid);
        // Updating the cache here makes getUserId return the new id at once.
        cachedUserId = String.valueOf(rid);
    }

    public void writeString(SharedPreferences preferences, String key, String val) {
        // A null value is ignored. An empty value is stored as plain "", which readString returns
        // without decrypting. Other values are encrypted and trimmed.
        if (preferences == null || TextUtils.isEmpty(key) || val == null) return;
        if (val.equals("")) {
            preferences.edit().putString(key, "").apply();
        } else {
            String encrypted = AES.encrypt(val);
            preferences.edit().putString(key, encrypted.trim()).apply();
        }
    }
}
