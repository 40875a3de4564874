package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "hi6250". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class Hi6250Spec extends ManufacturerAppSpec
{
    private static final Hi6250Spec INSTANCE = new Hi6250Spec();

    public static Hi6250Spec getInstance()
    {
        return INSTANCE;
    }

    private Hi6250Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "hi6250";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
