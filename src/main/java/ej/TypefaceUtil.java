package ej;

import android.content.Context;
import android.graphics.Typeface;

/** The typeface of the app's input fields. */
public final class TypefaceUtil {

    private TypefaceUtil() {
    }

    /** The app ships no font file of its own, so its fields use the system's default face. */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
