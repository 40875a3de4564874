package pg;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

/** The app's logger on xLog: b(config) starts it, d(tag).u(msg) logs at info level. */
public final class e_2 {

    private e_2() {
    }

    public static void b(a_2 config) {
        XLog.init(config.configuration);
    }

    public static Tagged d(String tag) {
        return new Tagged(XLog.tag(tag));
    }

    public static final class Tagged {

        private final Logger.Builder logger;

        Tagged(Logger.Builder logger) {
            this.logger = logger;
        }

        public void u(String msg) {
            logger.i(msg);
        }
    }
}
