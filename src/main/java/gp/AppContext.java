package gp;

import android.app.Application;
import android.content.Context;

/** The process's application, for code that has no Context of its own. */
public final class AppContext {

    private static Application application;

    private AppContext() {
    }

    public static void init(Application context) {
        application = context;
    }

    public static Context get() {
        return application;
    }
}
