package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "nx531j". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class Nx531jSpec extends ManufacturerAppSpec
{
    private static final Nx531jSpec INSTANCE = new Nx531jSpec();

    public static Nx531jSpec getInstance()
    {
        return INSTANCE;
    }

    private Nx531jSpec()
    {
    }

    @Override
    public String getModelName()
    {
        return "nx531j";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
