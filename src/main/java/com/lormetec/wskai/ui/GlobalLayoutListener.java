/*
 * Keeps the fragment and an anchor view for a global-layout callback whose body is declared
 * native.
 */
package com.lormetec.wskai.ui;

import android.view.View;
import android.view.ViewTreeObserver;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainFragment fragment;
    public final View anchor;

    public GlobalLayoutListener(MainFragment fragment, View anchor) {
        this.fragment = fragment;
        this.anchor = anchor;
    }

    @Override
    public native void onGlobalLayout();
}
