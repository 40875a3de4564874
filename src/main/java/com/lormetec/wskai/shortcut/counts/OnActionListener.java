package com.lormetec.wskai.shortcut.counts;

/**
 * What an app's long-press menu or an uninstall reports back: the app is to be removed, an
 * action finished, or the app's name or icon changed. The argument is a flag of the action.
 */
public interface OnActionListener {
    default void onRemove(int flag) {
    }

    default void onAction(int flag) {
    }

    default void onChanged(int flag) {
    }
}
