package com.android.app.cloud.ui;

import androidx.fragment.app.Fragment;

/** The cloud-phone panel of the home screen. */
public class CloudFragment extends Fragment {
}
