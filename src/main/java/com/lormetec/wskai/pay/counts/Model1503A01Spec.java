package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "1503-a01". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class Model1503A01Spec extends ManufacturerAppSpec
{
    private static final Model1503A01Spec INSTANCE = new Model1503A01Spec();

    public static Model1503A01Spec getInstance()
    {
        return INSTANCE;
    }

    private Model1503A01Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "1503-a01";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
