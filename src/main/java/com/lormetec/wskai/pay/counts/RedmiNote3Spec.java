package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "redmi note 3". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class RedmiNote3Spec extends ManufacturerAppSpec
{
    private static final RedmiNote3Spec INSTANCE = new RedmiNote3Spec();

    public static RedmiNote3Spec getInstance()
    {
        return INSTANCE;
    }

    private RedmiNote3Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "redmi note 3";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
