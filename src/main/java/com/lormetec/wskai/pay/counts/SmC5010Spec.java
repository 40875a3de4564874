package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "sm-c5010". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class SmC5010Spec extends ManufacturerAppSpec
{
    private static final SmC5010Spec INSTANCE = new SmC5010Spec();

    public static SmC5010Spec getInstance()
    {
        return INSTANCE;
    }

    private SmC5010Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "sm-c5010";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
