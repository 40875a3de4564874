package window;

/**
 * Owner of the windows the app adds on its own (floating views). BaseStatusBarActivity asks it to
 * let them go before the window service is handed out.
 */
public final class WindowHelper {

    private static final WindowHelper INSTANCE = new WindowHelper();

    private WindowHelper() {
    }

    public static WindowHelper getInstance() {
        return INSTANCE;
    }

    /** The app adds no floating window of its own in this build, so there is none to release. */
    public void releaseWindow() {
    }
}
