package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "mx5". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class Mx5Spec extends ManufacturerAppSpec
{
    private static final Mx5Spec INSTANCE = new Mx5Spec();

    public static Mx5Spec getInstance()
    {
        return INSTANCE;
    }

    private Mx5Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "mx5";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
