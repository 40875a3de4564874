package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.widget.Toast;

/**
 * A long toast for hints the user should read.
 */
public final class HintToast {

    private HintToast() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
