package skin;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a view's background. The key names the view's part of the screen; the built-in resources
 * are the only skin, so it needs no lookup.
 */
public final class ButtonStyler {

    private ButtonStyler() {
    }

    public static void setBgDrawable(View view, Drawable drawable, String key) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    public static void setBgColor(View view, int color, String key) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }
}
