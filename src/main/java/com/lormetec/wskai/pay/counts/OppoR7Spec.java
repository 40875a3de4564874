package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "oppo r7". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class OppoR7Spec extends ManufacturerAppSpec
{
    private static final OppoR7Spec INSTANCE = new OppoR7Spec();

    public static OppoR7Spec getInstance()
    {
        return INSTANCE;
    }

    private OppoR7Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "oppo r7";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
