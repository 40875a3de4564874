package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/** The app's root activity class: a FragmentActivity, so its screens can host fragments. */
public class ZmFragmentActivity extends FragmentActivity {
}
