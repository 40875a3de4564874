/*
 * TextView that always reports itself focused, so focus-dependent TextView behaviour such as
 * marquee scrolling runs even while another view holds real focus.
 */
package com.lormetec.wskai.shortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class FocusedTextView extends TextView {

    public FocusedTextView(Context context) {
        super(context);
    }

    public FocusedTextView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusedTextView(Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @ViewDebug.ExportedProperty(category = "focus")
    @Override
    public boolean isFocused() {
        // Overrides only the reported state; real focus handling stays with TextView.
        return true;
    }
}
