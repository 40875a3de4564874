package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "oppo r9". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class OppoR9Spec extends ManufacturerAppSpec
{
    private static final OppoR9Spec INSTANCE = new OppoR9Spec();

    public static OppoR9Spec getInstance()
    {
        return INSTANCE;
    }

    private OppoR9Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "oppo r9";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
