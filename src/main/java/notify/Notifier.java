package notify;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lormetec.wskai.util.LogUtil;

/** In-app notices: a title and a message shown over the app for a while. */
public final class Notifier {

    private static final Notifier INSTANCE = new Notifier();

    private Notifier() {
    }

    public static Notifier getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String title;
        private String message;
        private int durationMs;
        private String extra;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDuration(int durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        /** Data that goes with the notice (JSON), kept in the log. */
        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public void show(Context context) {
            LogUtil.d("Notifier", "show: " + title + " / " + message + " " + extra);
            String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
            Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
