package discount;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The settings of a smart coupon's guide dialog, as its ticket carries them in JSON:
 * {"detail": {title, buttonText, total_limit, daily_limit, show_once, interval_minute}}.
 */
public class DiscountInfo {

    public static final Parser parser = new Parser();

    public DiscountDetail detail;

    public DiscountDetail getDetail() {
        return detail;
    }

    public static class DiscountDetail {
        public String title;
        public String buttonText;
        /** Shows at most this many times in all, this many a day, once only when show_once is 1. */
        public int total_limit;
        public int daily_limit;
        public int show_once;
        /** Minutes to wait between two shows. */
        public int interval_minute;
    }

    public static final class Parser {

        /** Empty or unreadable JSON gives settings without detail. */
        public DiscountInfo parse(String json) {
            if (TextUtils.isEmpty(json)) {
                return new DiscountInfo();
            }
            try {
                DiscountInfo info = new Gson().fromJson(json, DiscountInfo.class);
                return info != null ? info : new DiscountInfo();
            } catch (Exception e) {
                return new DiscountInfo();
            }
        }
    }
}
