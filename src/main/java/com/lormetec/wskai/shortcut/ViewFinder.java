package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.view.View;

/** Finds a screen's clickable views and tags each with the number its onClick switches on. */
public final class ViewFinder {

    private static final ViewFinder instance = new ViewFinder();

    private ViewFinder() {
    }

    public static ViewFinder getInstance(Context context) {
        return instance;
    }

    public View findView(View root, int id, int tag) {
        View view = root.findViewById(id);
        view.setTag(tag);
        return view;
    }
}
