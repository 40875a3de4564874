package com.galtenor.kxqp;

import android.graphics.Bitmap;

/**
 * An entry of the activity icon cache: the app an activity icon stands for and where to get it.
 */
public class AppCacheInfo {
    public String packageName;
    public String name;
    public Bitmap icon;
    public String downloadUrl;
    public int versionCode;
}
