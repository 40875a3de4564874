package com.lormetec.wskai.shortcut;

import android.app.Activity;

/**
 * A screen that shows the shortcut grid outside the main screen; the grid opens the add page from
 * it with the zoom animation.
 */
public class HostActivity extends Activity {
}
