package helper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Colours an activity's status bar and picks dark or light status-bar icons; refresh() applies the
 * last choice again (after a resume or a configuration change).
 */
public class StatusBarHelper {

    private final Activity activity;
    private Integer statusBarColor;
    private boolean lightMode;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    /** A light background gets dark icons. Only a plain colour can colour the bar itself. */
    public void setStatusBarBackground(Drawable drawable, boolean isLight) {
        if (drawable instanceof ColorDrawable) {
            statusBarColor = ((ColorDrawable) drawable).getColor();
        }
        lightMode = isLight;
        refresh();
    }

    /** Colours a view that stands behind the status bar, and sets the icons for it. */
    public void setViewColor(View view, int colorResId, boolean isLight) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(activity, colorResId));
        }
        lightMode = isLight;
        refresh();
    }

    public void applyLightMode(boolean light) {
        lightMode = light;
        refresh();
    }

    public void refresh() {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        if (statusBarColor != null) {
            window.setStatusBarColor(statusBarColor);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
