package applist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.app.game.SearchGameListUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.GameInfo;
import com.lormetec.wskai.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands the add pages the lists SearchGameListUtil has built, off the main thread and back on it:
 * the installed apps and the recommended ones. Results that arrive after pause or release are
 * dropped.
 */
public class AppListLoader {

    /** Some systems let the user block reading the app list through this permission. */
    private static final String GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS";

    public interface PermissionCallback {
        void onResult(boolean canReadAppList, boolean needActiveRequest);
    }

    public interface ListCallback {
        void onLoaded(List<GameInfo> apps, List<GameInfo> recommended);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean released;
    private volatile int generation;

    public AppListLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The list can be read unless the system declares its app-list permission and the app does not
     * hold it; then it has to be asked for.
     */
    public void checkPermission(PermissionCallback callback) {
        boolean needRequest = isPermissionDeclared() && context.checkSelfPermission(GET_INSTALLED_APPS)
                != PackageManager.PERMISSION_GRANTED;
        handler.post(() -> callback.onResult(!needRequest, needRequest));
    }

    /**
     * The installed apps and, when recommendations are allowed (privacy setting), the recommended
     * ones, which then leave the installed list; pageSize above 0 caps the recommended list. The
     * lists are the same in the tablet layout (tabMode).
     */
    public void loadAppList(boolean privacy, int pageSize, boolean tabMode, ListCallback callback) {
        final int gen = generation;
        ThreadUtil.execute(() -> {
            List<GameInfo> recommended = new ArrayList<>();
            if (privacy) {
                recommended.addAll(SearchGameListUtil.getWhiteList());
                if (pageSize > 0 && recommended.size() > pageSize) {
                    recommended = new ArrayList<>(recommended.subList(0, pageSize));
                }
            }
            Set<String> shown = new HashSet<>();
            for (GameInfo app : recommended) {
                shown.add(app.packageName);
            }
            List<GameInfo> apps = new ArrayList<>();
            for (GameInfo app : SearchGameListUtil.getLocalList()) {
                if (!shown.contains(app.packageName)) {
                    apps.add(app);
                }
            }
            LogUtil.d("AppListLoader", "loaded " + apps.size() + " + " + recommended.size() + ", tabMode=" + tabMode);
            List<GameInfo> result = recommended;
            handler.post(() -> {
                if (!released && gen == generation) {
                    callback.onLoaded(apps, result);
                }
            });
        });
    }

    /** Drops the results still on their way. */
    public void pause() {
        generation++;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isPermissionDeclared() {
        try {
            context.getPackageManager().getPermissionInfo(GET_INSTALLED_APPS, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
