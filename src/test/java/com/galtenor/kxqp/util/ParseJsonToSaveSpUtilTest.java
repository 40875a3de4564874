package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseJsonToSaveSpUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachValueIsStoredWithItsTypeAndOtherKeysAreKept() {
        SharedPreferences sp = context.getSharedPreferences("cfg", 0);
        sp.edit().putString("old", "kept").commit();
        ParseJsonToSaveSpUtil.importSharedPreferences(context, "[{\"spFileName\":\"cfg\",\"keyValues\":["
                + "{\"keyName\":\"i\",\"value\":\"7\",\"valueType\":1},"
                + "{\"keyName\":\"f\",\"value\":\"1.5\",\"valueType\":2},"
                + "{\"keyName\":\"l\",\"value\":\"9000000000\",\"valueType\":3},"
                + "{\"keyName\":\"s\",\"value\":\"text\",\"valueType\":4},"
                + "{\"keyName\":\"b\",\"value\":\"TRUE\",\"valueType\":5},"
                + "{\"keyName\":\"skip\",\"value\":\"x\",\"valueType\":9}]}]");

        assertEquals(7, sp.getInt("i", 0));
        assertEquals(1.5f, sp.getFloat("f", 0), 0f);
        assertEquals(9000000000L, sp.getLong("l", 0));
        assertEquals("text", sp.getString("s", null));
        assertTrue(sp.getBoolean("b", false));
        assertFalse(sp.contains("skip"));
        assertEquals("kept", sp.getString("old", null));
    }

    @Test
    public void aBadNumberSkipsOnlyItsEntry() {
        ParseJsonToSaveSpUtil.importSharedPreferences(context, "["
                + "{\"spFileName\":\"first\",\"keyValues\":[{\"keyName\":\"a\",\"value\":\"1\",\"valueType\":1}]},"
                + "{\"spFileName\":\"second\",\"keyValues\":[{\"keyName\":\"b\",\"value\":\"2\",\"valueType\":1},"
                + "{\"keyName\":\"c\",\"value\":\"two\",\"valueType\":1}]},"
                + "{\"spFileName\":\"third\",\"keyValues\":[{\"keyName\":\"d\",\"value\":\"4\",\"valueType\":1}]}]");

        assertEquals(1, context.getSharedPreferences("first", 0).getInt("a", 0));
        assertEquals(2, context.getSharedPreferences("second", 0).getInt("b", 0));
        assertFalse(context.getSharedPreferences("second", 0).contains("c"));
        assertEquals(4, context.getSharedPreferences("third", 0).getInt("d", 0));
    }
}
