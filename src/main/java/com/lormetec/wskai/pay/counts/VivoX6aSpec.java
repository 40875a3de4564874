package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "vivo x6a". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class VivoX6aSpec extends ManufacturerAppSpec
{
    private static final VivoX6aSpec INSTANCE = new VivoX6aSpec();

    public static VivoX6aSpec getInstance()
    {
        return INSTANCE;
    }

    private VivoX6aSpec()
    {
    }

    @Override
    public String getModelName()
    {
        return "vivo x6a";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
