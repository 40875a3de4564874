package splash;

/** The splash screen's state: whether it is on screen now. */
public final class SplashManager {

    private static final SplashManager INSTANCE = new SplashManager();

    private volatile boolean showing;

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return showing;
    }
}
