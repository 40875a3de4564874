package coupon;

import com.galtenor.kxqp.util.CommonData;

/**
 * Settings of the smart coupon panel of the purchase screen.
 */
public final class CouponConfig {

    private CouponConfig() {
    }

    /** The image the panel is drawn on, served by the app's server. */
    public static String getBackgroundUrl() {
        return CommonData.COUPON_BACKGROUND_URL;
    }
}
