package payment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lormetec.wskai.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the user's VIP and ad-free validity into the two text views of a VIP header.
 */
public final class RenderViewFactory {

    public static final RenderViewFactory instance = new RenderViewFactory();

    private RenderViewFactory() {
    }

    /**
     * A member (level above 0 and not 4) with a known end time sees "valid until"; everyone else
     * sees the invitation to join. The ad-free line shows only with a known ad-free end time. End
     * times are Unix seconds as text; an unreadable one counts as unknown.
     */
    public void bindVipInfo(Activity activity, int vipLevel, String vipEndTime, String adEndTime,
                            TextView vipTimeView, TextView noAdTimeView) {
        long vipEnd = toSeconds(vipEndTime);
        if (vipLevel > 0 && vipLevel != 4 && vipEnd > 0) {
            vipTimeView.setText(activity.getString(R.string.vip_end_date_tip, formatDate(vipEnd)));
        } else {
            vipTimeView.setText(R.string.not_vip_tip);
        }
        long adEnd = toSeconds(adEndTime);
        if (adEnd > 0) {
            noAdTimeView.setText(activity.getString(R.string.no_ad_end_date_tip, formatDate(adEnd)));
            noAdTimeView.setVisibility(View.VISIBLE);
        } else {
            noAdTimeView.setVisibility(View.GONE);
        }
    }

    private static long toSeconds(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    private static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }
}
