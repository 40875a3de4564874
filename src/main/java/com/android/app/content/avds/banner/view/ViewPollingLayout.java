package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The home's rotating banner. */
public class ViewPollingLayout extends FrameLayout {

    public ViewPollingLayout(Context context) {
        super(context);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
