/*
 * Helpers for the payment flow: they build the merchant order number and the JSON order payload
 * from app, channel, device and user ids, turn strings to and from a key-based XOR-plus-Base64
 * form, format timestamps in GMT+8, hold pass-back parameters and check whether a payment
 * implementation can be obtained. The order builders share getManifestMeta for the version code
 * and convertDecimalTo62Hex to shorten numeric ids. They read the uid from the "userInfo" shared
 * preferences and the rid from UserPrefs. Availability checks delegate to PayType.getPayByType.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import device.AidUtil;

import com.galtenor.kxqp.util.UserPrefs;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHandleUtil {

    private static final String TAG = "PayHandleUtil";
    /**
     * Default key used by the one-argument encrypt and the two-argument decrypt.
     */
    public static final String LYL_KEY = "PAY_XOR_KEY_PLACEHOLDER";
    /**
     * Process-wide state written by setPassBackParams and setPassBackParamJson and returned
     * unchanged by their getters; each stays null until its setter runs and is shared by every
     * caller.
     */
    private static String sPassBackParams;
    private static String sPassBackParamJson;

    /**
     * 拼接key-value
     *
     * @param key
     * @param value
     * @param encode true表示URL编码
     * @return
     */
    public static String buildKeyValue(String key, String value, boolean encode) {
        // Produces "key=value"; for example key "a", value "x y" with encode true gives "a=x+y".
        // If UTF-8 encoding throws, the raw value is appended instead.
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (encode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    public static void log(String tag, Object msg) {
        Log.d(tag, "MSG:" + msg);
    }

    /**
     * 将日期格式化为北京时间
     *
     * @param tl
     * @return
     */
    public static String getBeiJinTime(long tl) {
        // Stays null if formatting throws, so callers can get null back.
        String time = null;
        try {
            Date date = new Date(tl);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Fixed GMT+8 regardless of the device zone; for example tl = 0 gives "1970-01-01
            // 08:00:00".
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            time = sdf.format(date);
        } catch (Exception e) {
        }
        return time;
    }

    public static String encrypt(String data) {
        return encrypt(data, LYL_KEY);
    }

    public static String decrypt(String targetEncode, String resultStr) {

        return decrypt(targetEncode, LYL_KEY, resultStr);
    }

    /**
     * Reverses encrypt: Base64-decodes the input and reapplies the same XOR, which undoes itself.
     * Returns null on a decoding error, or when resultStr is neither "utf-8" nor "base64".
     */
    public static String decrypt(String targetEncode, String key, String resultStr) {
        try {
            byte[] _key = key.getBytes("utf-8");
            byte[] _targetEncode = Base64.decode(targetEncode, Base64.DEFAULT);
            // Every key byte is XORed into every data byte, so the net effect is one XOR with all
            // key bytes combined; key bytes 0x01 and 0x03 act as the single byte 0x02.
            for (int i = 0; i < _key.length; i++) {
                byte b = _key[i];
                for (int j = 0; j < _targetEncode.length; j++) {
                    byte d = _targetEncode[j];
                    byte r = (byte) (d ^ b);
                    _targetEncode[j] = r;
                }
            }
            // "utf-8" returns readable text; "base64" re-encodes the raw bytes; comparison ignores
            // case.
            if (resultStr.equalsIgnoreCase("utf-8")) {
                return new String(_targetEncode, "utf-8");
            } else if (resultStr.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(_targetEncode, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encrypt(String data, String key) {
        try {
            byte[] _key = key.getBytes("utf-8");
            byte[] _data = data.getBytes("utf-8");
            // Same nested XOR as decrypt, so decrypt(encrypt(s)) with the same key returns s.
            for (int i = 0; i < _key.length; i++) {
                byte b = _key[i];
                for (int j = 0; j < _data.length; j++) {
                    byte d = _data[j];
                    byte r = (byte) (d ^ b);
                    _data[j] = r;
                }
            }
            // Base64.DEFAULT wraps long output with line breaks and ends with a newline, and
            // decrypt accepts that form back.
            return Base64.encodeToString(_data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getOutTradeNo(Context context, String flag) {
        return getOutTradeNo(context, flag, null);
    }

    /**
     * Digit alphabet where the index is the digit value: 0-9, then a-z for 10-35, then A-Z for
     * 36-61.
     */
    private static char[] charSetArray = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static String convertDecimalTo62Hex(String source) {
        try {
            // A null or non-numeric source throws here and the catch returns source unchanged.
            Long input = Long.valueOf(source);
            long quotient;
            Stack<Character> stack = new Stack<>();
            StringBuilder ret = new StringBuilder(0);
            // Input 0 skips the loop and yields an empty string. A negative input gives a negative
            // remainder, the array lookup throws and source is returned.
            while (input != 0) {
                quotient = input / 62;
                // Digits come out least significant first, so the stack reverses them; 125 gives
                // remainder 1, then 2, and reads "21".
                long remainder = input - quotient * 62;
                stack.add(charSetArray[new Long(remainder).intValue()]);
                input = input / 62;
            }
            while (!stack.isEmpty()) {
                ret.append(stack.pop());
            }
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    public static String getOutTradeNo(Context context, String flag, String spaceId) {
        // Builds "A" plus the version code, then base-62 main and sub channel ids, aid, base-62
        // uid, entry "i", rid, base-62 flag, format version 1 and a random int, joined by "_".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("A");
        //1.apk版本号
        stringBuffer.append(getManifestMeta(context, "VersionCode"));
        stringBuffer.append("_");

        //2.maiChannelId
        stringBuffer.append(convertDecimalTo62Hex("" + DualaidApkInfoUser.getMainChId(context)));
        stringBuffer.append("_");
        //3.subChannelId
        stringBuffer.append(convertDecimalTo62Hex("" + DualaidApkInfoUser.getSubChId(context)));
        stringBuffer.append("_");
        //4.指定aid
        stringBuffer.append(AidUtil.getAid(context));
        stringBuffer.append("_");
        //5.uid
        String futureUid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
        // With no stored uid, convertDecimalTo62Hex returns null and StringBuffer appends the text
        // "null".
        stringBuffer.append(convertDecimalTo62Hex(futureUid));
        stringBuffer.append("_");

        //6.入口
        String in = "i";
        stringBuffer.append(in);
        stringBuffer.append("_");

        //7.rid
        String rid = UserPrefs.getInstance().getUserId(context);
        log(TAG, "rid = " + rid);
        // An empty or "0" rid is written as "0" directly, skipping base-62 conversion.
        if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
            stringBuffer.append("0");
            stringBuffer.append("_");
        } else {
            stringBuffer.append(convertDecimalTo62Hex(rid));
            stringBuffer.append("_");
        }

        //8.flag
        String hexFlag = convertDecimalTo62Hex(flag);
        Log.d(TAG, "flag = " + flag + ", to62Hex = " + hexFlag);
        stringBuffer.append(hexFlag);
        stringBuffer.append("_");

        //9.版本
        int outTradeNoVersion = 1;
        stringBuffer.append(outTradeNoVersion);
        stringBuffer.append("_");

        //10.随机码
        Random rand = new Random();
        // The random int can be negative and then adds a leading '-'.
        int rl = rand.nextInt();
        stringBuffer.append(rl);
        String result = stringBuffer.toString();

        //总长度不超过64
        if (result.length() > 64) {
            return result.substring(0, 64);
        }
        return result;
    }

    public static String getOutTradeJson(Context context, String flag, Map<String, Object> payInfoMap) {
        // Keys are mainChId/subChId, and rid, vc and uid are strings. An empty rid becomes "0".
        // With no stored uid, put with null leaves the uid key absent.
        JSONObject jsonObject = new JSONObject();
        try {
            String vc = getManifestMeta(context, "VersionCode");
            int subChId = DualaidApkInfoUser.getSubChId(context);
            int mainChId = DualaidApkInfoUser.getMainChId(context);
            String aid = AidUtil.getAid(context);

            String uid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
            String rid = UserPrefs.getInstance().getUserId(context);
            jsonObject.put("pkg", context.getPackageName());//包名
            jsonObject.put("flag", flag);//档位
            jsonObject.put("mainChId", mainChId);//大渠道
            jsonObject.put("subChId", subChId);//小渠道
            jsonObject.put("aid", aid);
            if (TextUtils.isEmpty(rid)) {
                rid = "0";
            }

            if (!jsonObject.has("rid")) {
                jsonObject.put("rid", rid);
            }
            if (!jsonObject.has("vc")) {
                jsonObject.put("vc", vc);
            }
            if (!jsonObject.has("uid")) {
                jsonObject.put("uid", uid);
            }
            // Constant capability markers always sent as 1.
            jsonObject.put("support_batch", 1);
            jsonObject.put("supportAdYear", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * @param context
     * @param flag
     * @param payInfoMap
     * @return
     */
    public static String getOutTradeJsonNew(Context context, String flag, Map<String, Object> payInfoMap) {

        // Unlike getOutTradeJson this uses keys chid/subchId, sends rid, vc and uid as ints, sets
        // payType 1, and copies optional entries from payInfoMap, storing "title" as orderInfo.
        JSONObject jsonObject = new JSONObject();
        try {
            String vc = getManifestMeta(context, "VersionCode");
            int subChId = DualaidApkInfoUser.getSubChId(context);
            int mainChId = DualaidApkInfoUser.getMainChId(context);
            String aid = AidUtil.getAid(context);

            String uid = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", null);
            String rid = UserPrefs.getInstance().getUserId(context);
            jsonObject.put("pkg", context.getPackageName());//包名
            jsonObject.put("flag", flag);//档位
            jsonObject.put("chid", mainChId);//大渠道
            jsonObject.put("subchId", subChId);//小渠道
            jsonObject.put("aid", aid);
            if (TextUtils.isEmpty(rid)) {
                rid = "0";
            }
            // payInfoMap must be non-null; only keys present are copied, so absent ones stay out
            // of the JSON.
            if (payInfoMap.containsKey("orderType")) {
                jsonObject.put("orderType", payInfoMap.get("orderType"));
            }
            if (payInfoMap.containsKey("orderId")) {
                jsonObject.put("orderId", payInfoMap.get("orderId"));
            }
            if (payInfoMap.containsKey("title")) {
                jsonObject.put("orderInfo", payInfoMap.get("title"));
            }
            if (payInfoMap.containsKey("spaceId")) {
                jsonObject.put("spaceId", payInfoMap.get("spaceId"));
            }
            if (payInfoMap.containsKey("username")) {
                jsonObject.put("username", payInfoMap.get("username"));
            }
            jsonObject.put("payType", 1);
            // rid, vc and uid must parse as ints; a missing uid or an empty vc throws
            // NumberFormatException, which this catch does not handle.
            jsonObject.put("rid", Integer.parseInt(rid));
            jsonObject.put("vc", Integer.parseInt(vc));
            jsonObject.put("uid", Integer.parseInt(uid));
            jsonObject.put("support_batch", 1);//是否支持批量加速
            jsonObject.put("goods_ver", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * @param context
     * @param name
     * @return
     */
    public static String getManifestMeta(Context context, String name) {
        // Returns "" for an unknown name or any exception, such as a missing package or null
        // metaData.
        ApplicationInfo applicationInfo = null;
        String meta = "";
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (name.equals("VersionCode")) {
                    // "VersionCode" comes from PackageInfo rather than from the metadata bundle.
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    if (pi != null) {
                        // 当前应用的版本号
                        long versionCode = pi.versionCode;
                        meta = String.valueOf(versionCode);
                    } else {
                        meta = "";
                    }
                } else if (name.equals("MainChId")) {
                    // A key absent from the metadata gives the string "null", because
                    // String.valueOf receives a null object.
                    meta = String.valueOf(applicationInfo.metaData.get("MainChId"));
                } else if (name.equals("SubChId")) {
                    String apkChannel = String.valueOf(applicationInfo.metaData.get("SubChId"));
                    meta = apkChannel;
                }
            }
        } catch (Exception ex) {
        }

        return meta;
    }

    /**
     * @param sPassBackParam
     */
    public static void setPassBackParams(String sPassBackParam) {
        PayHandleUtil.sPassBackParams = sPassBackParam;
    }

    public static String getPassBackParams(Context context) {
        return sPassBackParams;
    }

    /**
     * 保存以Json格式的回传参数
     *
     * @param sPassBackParam
     */
    public static void setPassBackParamJson(String sPassBackParam) {
        PayHandleUtil.sPassBackParamJson = sPassBackParam;
    }

    public static String getPassBackParamJson() {
        return sPassBackParamJson;
    }

    /**
     * 判断京东支付是否可用
     *
     * @param context
     * @return
     */
    public static boolean checkJdPayStatus(Context context) {
        // JD counts as available exactly when getPayByType yields a non-null instance.
        BasePay pay = PayType.getPayByType(context, PayType.JD);
        Log.d(TAG, "checkJdPayStatus pay = " + pay);
        return pay != null;
    }

    public static boolean checkWeChatPayStatus(Context context) {
        // Availability is judged by the YINLIAN type, not WX.
        BasePay pay = PayType.getPayByType(context, PayType.YINLIAN);
        Log.d(TAG, "checkWeChatPayStatus: " + pay);
        return pay != null;
    }

}
