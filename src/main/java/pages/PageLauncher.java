package pages;

import android.app.Activity;
import android.content.Intent;

import com.lormetec.wskai.util.LogUtil;

/**
 * Opens one of the app's pages by id: the activity answering "<package>.action.page" with the
 * extra "page". The data given is kept in PageCache for the page to read.
 */
public final class PageLauncher {

    private PageLauncher() {
    }

    public static void launch(Activity activity, int page, Object data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        synchronized (PageCache.class) {
            PageCache.PAGES.put(page, data);
        }
        Intent intent = new Intent(activity.getPackageName() + ".action.page")
                .setPackage(activity.getPackageName())
                .putExtra("page", page);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            LogUtil.d("PageLauncher", "launch: no page " + page);
            return;
        }
        activity.startActivity(intent);
    }
}
