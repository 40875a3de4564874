package feature;

/**
 * Feature switches and the A/B test group of this install. Like the server address in CommonData
 * they are settings: each switch is the system property "wskai.feature.&lt;name&gt;" (off unless
 * "true"), and the A/B group is "wskai.abtest" (such as "KG-1", "JW-6-OTHER"; empty for none).
 */
public final class FeatureSwitch {

    private static final String AB_GROUP = System.getProperty("wskai.abtest", "").trim();

    private FeatureSwitch() {
    }

    private static boolean on(String name) {
        return Boolean.getBoolean("wskai.feature." + name);
    }

    /** The general switch: large-screen guide, one-decimal prices, ad orders, back-press trial dialog. */
    public static boolean isEnabled() {
        return on("enabled");
    }

    /** The KC pay page style (pay types in one horizontal row). */
    public static boolean isKcStyle() {
        return on("kc_style");
    }

    /** The LN order list style. */
    public static boolean useLnStyle() {
        return on("ln_style");
    }

    public static boolean showPriceComparison() {
        return on("price_comparison");
    }

    /** A rewarded video must be watched before a cloned app starts. */
    public static boolean isRewardEnabled() {
        return on("reward");
    }

    public static boolean isJumpEnabled() {
        return on("jump");
    }

    public static boolean isCloudEnabled() {
        return on("cloud");
    }

    public static boolean isPayCheckEnabled() {
        return on("pay_check");
    }

    public static String getAbTestInfo() {
        return AB_GROUP;
    }

    public static boolean isKg1() {
        return "KG-1".equalsIgnoreCase(AB_GROUP);
    }

    public static boolean isJw5() {
        return "JW-5".equalsIgnoreCase(AB_GROUP);
    }

    public static boolean isKg2() {
        return "KG-2".equalsIgnoreCase(AB_GROUP);
    }

    public static boolean isJw6() {
        return "JW-6".equalsIgnoreCase(AB_GROUP);
    }

    public static boolean isKg2Other() {
        return "KG-2-OTHER".equalsIgnoreCase(AB_GROUP);
    }

    public static boolean isJw6Other() {
        return "JW-6-OTHER".equalsIgnoreCase(AB_GROUP);
    }
}
