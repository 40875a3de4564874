/*
 * Maps payment type codes to implementation classes and obtains an instance, loading it from a
 * named jar at runtime when the class cannot be found yet. getPayByType picks a jar and class
 * name, tries DynamicClassLoader.loadClass, falls back to InitialData.loadDynamicJar reached by
 * reflection, retries, then calls the class's static getInstance(Context). isWxPay and
 * isMiniProgramPay only classify codes.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.baseinterface.Confuseable;
import com.galtenor.kxqp.util.DynamicClassLoader;
import com.galtenor.kxqp.util.FileEncryptor;

public class PayType {
    private static final String TAG = "PayType";
    public static final int ALI = 1;
    public static final int WX = 2;
    public static final int JD = 3;
    public static final int OPPO = 4;
    public static final int YINLIAN =5;
    public static final int ALI_YINLIAN = 6;
    public static final int MINI_PROGRAM = 7;
    public static final int MINI_PROGRAM_2 = 14;
    public static final int MINI_PROGRAM_3 = 13;
    public static final int WX_H5 = 21;


    public static final int SCENE_ALI = 1;
    public static final int SCENE_JD = 3;
    public static final int SCENE_WX_H5 = 6;

    /**
     * Indexed by type code for codes 0-6; entries 0 and 4 are empty strings.
     */
    public static final String[] PAY_CLASS_NAMES = {"", "com.galtenor.kxqp.pay.ali.AliPay",
            "com.android.app.pay.wx.WxPay", "com.galtenor.kxqp.pay.jd.JDPay", "", "com.chinaums.pppay.zm.YinLianPay","com.chinaums.pppay.zm.AliPayYinLian"};

    /**
     * 判断是否支持微信支付
     *
     * @return
     */
    public static boolean isWxPay(int payType){
        // True for seven codes, including YINLIAN and ALI_YINLIAN as well as WX, WX_H5 and the
        // three mini-program codes.
        return payType == PayType.WX ||
                payType == PayType.YINLIAN ||
                payType == PayType.ALI_YINLIAN ||
                payType == PayType.MINI_PROGRAM ||
                payType == PayType.MINI_PROGRAM_2 ||
                payType == MINI_PROGRAM_3 ||
                payType == PayType.WX_H5;
    }

    /**
     * 判断是否支持小程序支付
     * @return
     */
    public static boolean isMiniProgramPay(int payType){
        return payType == PayType.MINI_PROGRAM ||
                payType == MINI_PROGRAM_2 ||
                payType == MINI_PROGRAM_3;
    }

    /**
     * 根据类型获取支付操作类
     *
     * @param context
     * @param type    支付类型
     * @return
     */
    public static BasePay getPayByType(Context context, int type) {
        // Installs the application class loader only when none is set, so an existing loader is
        // kept.
        if (DynamicClassLoader.classLoader == null) {
            DynamicClassLoader.classLoader = context.getApplicationContext().getClassLoader();
        }

        BasePay basePay = null;

        String jarName = null, className = "";
        Confuseable confuseable = null;

        // Types without a case, such as OPPO, the mini-program codes and WX_H5, leave className
        // empty and return null below.
        switch (type) {
            case ALI:
                // Only ALI passes a Confuseable to loadDynamicJar; the other types pass null.
                confuseable = new FileEncryptor();
                jarName = "alipay";
                className = PayType.PAY_CLASS_NAMES[ALI];
                break;
            case WX:
                jarName = "yinLianPay";
                className = PayType.PAY_CLASS_NAMES[WX];
                break;
            case JD:
                jarName = "jdpay";
                className = PayType.PAY_CLASS_NAMES[JD];
                break;
            case YINLIAN:
                jarName = "yinLianPay";
                className = PayType.PAY_CLASS_NAMES[YINLIAN];
                break;
            case ALI_YINLIAN:
                jarName = "yinLianPay";
                // Indexes by SCENE_WX_H5 (6), which selects the AliPayYinLian entry.
                className = PayType.PAY_CLASS_NAMES[SCENE_WX_H5];
                break;
        }

        Log.d(TAG, "getPayByType: "+jarName + ", "+className);
        
        if (className == null || "null".equals(className) || "".equals(className)) {
            return null;
        }

        //1-先加载支付类
        Class<?> aClass = DynamicClassLoader.loadClass(className);
        Log.d(TAG, "getPayByType: aClass = "+aClass);
        // If the class is not found, the jar is loaded through InitialData and the lookup is
        // retried; still missing means null.
        if (aClass == null) {
            //系统中不存在,要去动态加载dex

            //2-加载服务相关的jar包
            if (!TextUtils.isEmpty(jarName)) {
                Class<?> aClass1 = DynamicClassLoader.loadClass("com.galtenor.kxqp.ui.InitialData");
                if (aClass1 != null) {
                    Object initialData = DynamicClassLoader.invokeStaticMethod(Context.class, context, "getInstance", aClass1);
                    if (initialData != null) {
                        DynamicClassLoader.invokeInstanceMethod(new Class[]{String.class, String.class, Confuseable.class},
                                new Object[]{jarName, className, confuseable},
                                "loadDynamicJar", initialData);
                    }
                }
            }

            //3-再加载支付代理类
            aClass = DynamicClassLoader.loadClass(className);
            if (aClass == null) {
                return null;
            }
        }

        // The class must expose a static getInstance(Context) whose result is a BasePay, otherwise
        // the cast fails.
        basePay = (BasePay) DynamicClassLoader.invokeStaticMethod(Context.class, context, "getInstance", aClass);

        Log.d(TAG, "getPayByType: pay = "+basePay);
        return basePay;
    }

}
