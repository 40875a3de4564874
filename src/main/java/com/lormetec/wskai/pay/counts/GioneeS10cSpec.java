package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "gionee s10c". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class GioneeS10cSpec extends ManufacturerAppSpec
{
    private static final GioneeS10cSpec INSTANCE = new GioneeS10cSpec();

    public static GioneeS10cSpec getInstance()
    {
        return INSTANCE;
    }

    private GioneeS10cSpec()
    {
    }

    @Override
    public String getModelName()
    {
        return "gionee s10c";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
