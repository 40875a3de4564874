package com.lormetec.wskai;

import android.app.Activity;

/**
 * The screen a desktop shortcut of an added app opens; the grid finishes it once the app starts.
 */
public class ShortcutActivity extends Activity {
}
