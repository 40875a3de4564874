package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "oneplus a6000". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class OnePlusA6000Spec extends ManufacturerAppSpec
{
    private static final OnePlusA6000Spec INSTANCE = new OnePlusA6000Spec();

    public static OnePlusA6000Spec getInstance()
    {
        return INSTANCE;
    }

    private OnePlusA6000Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "oneplus a6000";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
