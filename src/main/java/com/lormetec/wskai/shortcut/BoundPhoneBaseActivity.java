/*
 * Empty subclass of BaseActivity that adds no fields or behavior.
 */
package com.lormetec.wskai.shortcut;

import com.galtenor.kxqp.ui.BaseActivity;

public class BoundPhoneBaseActivity extends BaseActivity {
}
