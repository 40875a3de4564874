package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "bnd-al10". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class BndAl10Spec extends ManufacturerAppSpec
{
    private static final BndAl10Spec INSTANCE = new BndAl10Spec();

    public static BndAl10Spec getInstance()
    {
        return INSTANCE;
    }

    private BndAl10Spec()
    {
    }

    @Override
    public String getModelName()
    {
        return "bnd-al10";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
