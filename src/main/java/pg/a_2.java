package pg;

import com.elvishew.xlog.LogConfiguration;

/** The logger's configuration; a_3 builds it (A sets the log level, q builds). */
public final class a_2 {

    final LogConfiguration configuration;

    a_2(LogConfiguration configuration) {
        this.configuration = configuration;
    }

    public static final class a_3 {

        private final LogConfiguration.Builder builder = new LogConfiguration.Builder();

        public a_3 A(int logLevel) {
            builder.logLevel(logLevel);
            return this;
        }

        public a_2 q() {
            return new a_2(builder.build());
        }
    }
}
