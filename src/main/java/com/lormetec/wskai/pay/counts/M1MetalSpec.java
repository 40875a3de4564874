package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "m1 metal". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class M1MetalSpec extends ManufacturerAppSpec
{
    private static final M1MetalSpec INSTANCE = new M1MetalSpec();

    public static M1MetalSpec getInstance()
    {
        return INSTANCE;
    }

    private M1MetalSpec()
    {
    }

    @Override
    public String getModelName()
    {
        return "m1 metal";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
