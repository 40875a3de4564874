/*
 * Imports preference values from a JSON array into SharedPreferences. Each element names a file in
 * spFileName and lists keyValues entries of keyName, value text and a valueType code. Codes 1 to 5
 * store the value as int, float, long, string or boolean, and any other code stores nothing. Each
 * file's edits are committed together after its entries are processed, so files handled before a
 * later failure stay written.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormetec.wskai.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonToSaveSpUtil {
    public static void importSharedPreferences(Context appContext, String spListJson) {
        LogUtil.info("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: start");
        if (appContext != null &&  !TextUtils.isEmpty(spListJson)) {
            try {
                JSONArray array = new JSONArray(spListJson);
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for non-object elements, which are skipped.
                    JSONObject jsonObject = array.optJSONObject(i);
                    if (jsonObject != null) {
                        String spName = jsonObject.optString("spFileName");
                        // optString returns an empty string when spFileName is missing, so such
                        // elements are skipped.
                        if (!TextUtils.isEmpty(spName)) {
                            LogUtil.info("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: spName = " + spName);
                            SharedPreferences cardSp = appContext.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor cardSpEdit = cardSp.edit();
                            JSONArray keyValuesArray = jsonObject.optJSONArray("keyValues");
                            // A file with no keyValues, or an empty array, is neither edited nor
                            // committed.
                            if (keyValuesArray != null && keyValuesArray.length() != 0) {
                                for (int j = 0; j < keyValuesArray.length(); j++) {
                                    JSONObject keyValueJsonObject = keyValuesArray.optJSONObject(j);
                                    if (keyValueJsonObject != null) {
                                        String keyName = keyValueJsonObject.optString("keyName");
                                        String valueStr = keyValueJsonObject.optString("value");
                                        // optInt gives 0 when valueType is missing or not numeric;
                                        // 0 matches no case, so the entry is dropped.
                                        int valueType = keyValueJsonObject.optInt("valueType");
                                        try {
                                        switch (valueType) {
                                            case 1:
                                                // A value that does not parse throws
                                                // NumberFormatException; that entry is skipped and
                                                // the rest of the import goes on.
                                                int value_int = Integer.valueOf(valueStr);
                                                cardSpEdit.putInt(keyName, value_int);
                                                break;
                                            case 2:
                                                // Float.valueOf and Long.valueOf also throw
                                                // NumberFormatException on bad text, which the catch
                                                // below absorbs.
                                                float value_float = Float.valueOf(valueStr);
                                                cardSpEdit.putFloat(keyName, value_float);
                                                break;
                                            case 3:
                                                long value_long = Long.valueOf(valueStr);
                                                cardSpEdit.putLong(keyName, value_long);
                                                break;
                                            case 4:
                                                cardSpEdit.putString(keyName, valueStr);
                                                break;
                                            case 5:
                                                // Never throws: only "true" in any letter case gives
                                                // true, anything else false.
                                                boolean value_boolean = Boolean.valueOf(valueStr);
                                                cardSpEdit.putBoolean(keyName, value_boolean);
                                                break;
                                        }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The synchronous commit writes all puts for this file at once,
                                // before the next file starts.
                                cardSpEdit.commit();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.info("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: end");
        } else {
            LogUtil.d("ParseJsonToSaveSpUtil", "parseJsonDataToSaveSp: context is null or jsonStr is empty ");
        }
    }

}
