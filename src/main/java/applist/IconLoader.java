package applist;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.GameInfo;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an app's icon off the main thread and keeps it on the GameInfo. A recycled ImageView shows
 * only the icon asked for last.
 */
public final class IconLoader {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    private IconLoader() {
    }

    public static void loadIcon(ImageView view, GameInfo game) {
        if (game.icon != null) {
            synchronized (pending) {
                pending.remove(view);
            }
            view.setImageDrawable(game.icon);
            return;
        }
        synchronized (pending) {
            pending.put(view, game.packageName);
        }
        PackageManager pm = view.getContext().getPackageManager();
        ThreadUtil.execute(() -> {
            Drawable icon;
            try {
                icon = pm.getApplicationIcon(game.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            game.icon = icon;
            handler.post(() -> {
                synchronized (pending) {
                    if (!game.packageName.equals(pending.get(view))) {
                        return;
                    }
                    pending.remove(view);
                }
                view.setImageDrawable(icon);
            });
        });
    }

    /** Forgets the loads still pending for image views inside root. */
    public static void release(View root) {
        synchronized (pending) {
            pending.keySet().removeIf(view -> root == null || isInside(view, root));
        }
    }

    private static boolean isInside(View view, View root) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                return true;
            }
        }
        return false;
    }
}
