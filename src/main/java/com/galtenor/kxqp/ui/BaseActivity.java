package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.view.WindowManager;

import com.galtenor.kxqp.util.ScreenUtil;
import com.lormetec.wskai.shortcut.BaseStatusBarActivity;

/** Base of the app's full screens: full-screen and status-bar switches over BaseStatusBarActivity. */
public class BaseActivity extends BaseStatusBarActivity {

    private Integer savedStatusBarColor;

    public void setFullScreen(boolean isFull) {
        ScreenUtil.setFullScreen(this, isFull);
    }

    /** Lets the content draw under a transparent status bar, or gives the bar its own colour back. */
    public void setStatusBarTransparent(boolean transparent) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (transparent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (savedStatusBarColor == null) {
                savedStatusBarColor = getWindow().getStatusBarColor();
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (savedStatusBarColor != null) {
                getWindow().setStatusBarColor(savedStatusBarColor);
                savedStatusBarColor = null;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    public void setStatusBarColor(Activity activity, int colorResId) {
        applyStatusBarColor(activity, colorResId);
    }

    /** Focuses the field and opens the keyboard on it. */
    public void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        }
    }
}
