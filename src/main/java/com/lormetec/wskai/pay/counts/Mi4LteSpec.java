package com.lormetec.wskai.pay.counts;

/**
 * Spec for model "mi 4lte". No settings page of this model is known to this build, so every type
 * gets null and the model is skipped.
 */
public class Mi4LteSpec extends ManufacturerAppSpec
{
    private static final Mi4LteSpec INSTANCE = new Mi4LteSpec();

    public static Mi4LteSpec getInstance()
    {
        return INSTANCE;
    }

    private Mi4LteSpec()
    {
    }

    @Override
    public String getModelName()
    {
        return "mi 4lte";
    }

    @Override
    public AppMeta getAppInfo(int type)
    {
        return null;
    }
}
