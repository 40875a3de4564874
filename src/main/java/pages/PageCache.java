package pages;

import java.util.HashMap;
import java.util.Map;

/** Data kept for the pages that PageLauncher opens, by page id. */
public final class PageCache {

    static final Map<Integer, Object> PAGES = new HashMap<>();

    private PageCache() {
    }

    /** Drops what was kept, so the pages load anew. */
    public static synchronized void clear() {
        PAGES.clear();
    }
}
