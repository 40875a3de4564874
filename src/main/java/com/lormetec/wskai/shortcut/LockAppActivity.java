package com.lormetec.wskai.shortcut;

import android.app.Activity;

/**
 * The privacy space: the lock screen ("show_lock_app") opens it as its target once unlocked.
 */
public class LockAppActivity extends Activity {
}
