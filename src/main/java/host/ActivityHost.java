package host;

/**
 * A screen (activity or fragment) that names itself in reports.
 */
public interface ActivityHost {

    String getPageName();

    /** The same name; screens that report under another title override it. */
    default String getPageTitle() {
        return getPageName();
    }

    default String getActivityName() {
        return getPageName();
    }
}
