package helper;

import android.app.Activity;
import android.content.Context;

/**
 * A piece of work bound to a context: run it (posted or called) and it executes only while that
 * context is not a finishing or destroyed activity.
 */
public abstract class ContextTask implements Runnable {
    public final Context runContext;

    public ContextTask(Context runContext) {
        this.runContext = runContext;
    }

    public abstract void onExecute();

    @Override
    public void run() {
        if (runContext instanceof Activity && (((Activity) runContext).isFinishing() || ((Activity) runContext).isDestroyed())) {
            return;
        }
        onExecute();
    }
}
