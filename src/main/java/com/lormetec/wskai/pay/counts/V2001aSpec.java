package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "v2001a". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class V2001aSpec extends ManufacturerAppSpec
{
    private static final V2001aSpec INSTANCE = new V2001aSpec();

    public static V2001aSpec getInstance()
    {
        return INSTANCE;
    }

    private V2001aSpec()
    {
    }

    @Override
    public String getModelName()
    {
        return "v2001a";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
