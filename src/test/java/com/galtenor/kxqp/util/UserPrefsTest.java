package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest {

    private Context context;
    private SharedPreferences userInfo;
    private UserPrefs prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        userInfo = context.getSharedPreferences("USERINFO", 0);
        prefs = UserPrefs.getInstance();
        UserPrefs.cachedUserId = null;
    }

    @Test
    public void valuesAreStoredEncryptedAndReadBackUnderTheirOwnKeyOnly() {
        prefs.writeString(userInfo, CommonData.USER_NICKNAME, "Ann");
        prefs.writeInt(userInfo, CommonData.USER_SEX, 2);
        prefs.writeBoolean(userInfo, CommonData.USER_STATUS, true);

        assertNotEquals("Ann", userInfo.getString(CommonData.USER_NICKNAME, null));
        assertEquals("Ann", prefs.readString(userInfo, CommonData.USER_NICKNAME));
        assertEquals(2, prefs.readInt(userInfo, CommonData.USER_SEX));
        assertTrue(prefs.isLoggedIn(context));
        // another key holds nothing of it
        assertEquals("", prefs.readString(userInfo, CommonData.USER_CITY));
        assertEquals(0, prefs.readInt(userInfo, CommonData.USER_JOB));
        assertFalse(prefs.getBoolean2(userInfo, "SWITCH_ACCOUNT"));
    }

    @Test
    public void missingBlankOrUnreadableValuesReadAsZeroFalseOrEmpty() {
        prefs.writeString(userInfo, "USER_NAME", "");
        assertEquals("", userInfo.getString("USER_NAME", null));
        assertEquals("", prefs.readString(userInfo, "USER_NAME"));

        userInfo.edit().putString(CommonData.USER_SEX, "not cipher text").commit();
        assertEquals(0, prefs.readInt(userInfo, CommonData.USER_SEX));
        assertFalse(prefs.getBoolean2(userInfo, CommonData.USER_SEX));
        // a missing long goes through the same decrypt path and reads 0; non-numeric text is -1
        assertEquals(0L, prefs.readLong(userInfo, "USER_TIME"));
        prefs.writeString(userInfo, "USER_TIME", "soon");
        assertEquals(-1L, prefs.readLong(userInfo, "USER_TIME"));
        prefs.writeString(userInfo, CommonData.USER_STATUS, "yes");
        assertFalse(prefs.isLoggedIn(context));
    }

    @Test
    public void memberVersionAndUserIdRules() {
        assertFalse(prefs.isMember(context));
        prefs.setUserVersion(context, 4);
        assertFalse(prefs.isMember(context));
        prefs.setUserVersion(context, 2);
        assertTrue(prefs.isMember(context));
        prefs.setUserVersion(context, -1);
        assertEquals(2, prefs.getUserVersion(context));

        assertEquals("0", prefs.getUserId(context));
        prefs.setUserId(context, 1234);
        assertEquals("1234", prefs.getUserId(context));
        assertEquals(1234, prefs.getUserIdNumber(context));
    }

    @Test
    public void addedAppStatusIsCopiedOnceFromTheOldFlag() {
        context.getSharedPreferences("hello", 0).edit().putBoolean("app_added", true).commit();
        assertTrue(prefs.hasAddedApp(context));
        context.getSharedPreferences("hello", 0).edit().putBoolean("app_added", false).commit();
        assertTrue(prefs.hasAddedApp(context));
    }
}
