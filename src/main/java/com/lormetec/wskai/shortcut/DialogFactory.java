package com.lormetec.wskai.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.lormetec.wskai.R;

/**
 * Builds a dialog from a layout, in the app's dialog theme (no title, transparent window, dimmed
 * behind). The caller finds the layout's views on the dialog and shows it.
 */
public final class DialogFactory {

    /** The two buttons of a layout dialog. */
    public interface ButtonClickListener {
        void onPositiveClick(Dialog dialog);

        void onCloseClick(Dialog dialog);
    }

    private DialogFactory() {
    }

    public static Dialog create(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.custom_dialog_theme);
        dialog.setContentView(layoutId);
        return dialog;
    }

    public static Dialog createDialog(Context context, int layoutId) {
        return create(context, layoutId);
    }
}
