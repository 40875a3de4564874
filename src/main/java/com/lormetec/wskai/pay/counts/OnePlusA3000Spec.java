/*
 * Singleton spec for one model string that answers only type 4 with a fixed package and activity
 * pair. Every other type yields null, and getAppInfoByModel leaves such types out of its result.
 */
package com.lormetec.wskai.pay.counts;

public class OnePlusA3000Spec extends ManufacturerAppSpec
{
    public static OnePlusA3000Spec getInstance()
    {
        return InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class first initialises, which the JVM
     * performs once even under concurrent calls.
     */
    public static class InstanceHolder
    {
        public static final OnePlusA3000Spec INSTANCE = new OnePlusA3000Spec();

        public static OnePlusA3000Spec getInstance()
        {
            return INSTANCE;
        }
    }

    private OnePlusA3000Spec()
    {
    }

    @Override
    public String getModelName()
    {
        // Must equal the string getSpecByModel matches for this spec, or getAppInfoByManufacturer
        // skips it.
        return "oneplus a3000";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        switch (type) {
            case 4:
                return new AppMeta("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity", "qihu_assistance_prop", "");
        }
        return null;
    }

}
