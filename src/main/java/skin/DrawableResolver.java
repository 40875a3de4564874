package skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Finds drawables and layouts of the app by resource name.
 */
public final class DrawableResolver {

    private DrawableResolver() {
    }

    /** 0 when the app has no layout of that name. */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** Null when the app has no drawable of that name. */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** Null when the app has no layout of that name. */
    public static View inflateView(Context context, String layoutName) {
        int id = getLayoutId(context, layoutName);
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    public static View inflateLayout(Activity activity, String layoutName) {
        return inflateView(activity, layoutName);
    }

    /**
     * Whether item badges come as superscript images from a skin. The built-in resources are the
     * only skin and draw the badge on the front image instead.
     */
    public static boolean isSuperscriptStyle() {
        return false;
    }
}
