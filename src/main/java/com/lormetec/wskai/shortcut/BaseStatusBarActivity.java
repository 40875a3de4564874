/*
 * Base activity that colours the status bar and title bar from app resources on each resume and
 * keeps the font scale at 1.0. onCreate turns off light status-bar mode after the framework setup.
 * onResume reports the activity to ActivityTracker, tints the view with id top, applies the status
 * bar colour when themeColorEnabled is set, then asks statusBarHelper to refresh. statusBarHelper
 * is shared by all the colouring methods and is also refreshed on configuration changes.
 * themeColorEnabled and topBarEnabled are read on each resume, so a change takes effect at the
 * next onResume.
 */
package com.lormetec.wskai.shortcut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.ui.ZmFragmentActivity;
import com.galtenor.kxqp.util.ScreenUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.lormetec.wskai.R;
import com.lormetec.wskai.util.LogUtil;

import skin.ButtonStyler;

import helper.StatusBarHelper;

import host.ActivityHost;

import orientation.OrientationUtil;

import window.WindowHelper;

public class BaseStatusBarActivity extends ZmFragmentActivity implements ActivityHost {

    /**
     * Bound to this activity when it is constructed, and shared by the colouring methods and the
     * lifecycle refresh calls.
     */
    public final StatusBarHelper statusBarHelper = new StatusBarHelper(this);
    /**
     * Read in onResume; when false, onResume skips applyStatusBarColor.
     */
    public boolean themeColorEnabled = true;
    /**
     * Read by applyTopBarColor; there is no setter, so subclasses assign the field directly.
     */
    public boolean topBarEnabled = true;

    @SuppressLint("NewApi")
    public void applyStatusBarColor(Context context, int resColorId) {
        // Resolves the colour through the given context, then picks light or dark status-bar
        // content from its luminance, so a white colour gives light mode.
        int color = context.getResources().getColor(resColorId);
        statusBarHelper.setStatusBarBackground(new ColorDrawable(color), isLightColor(color));
    }

    public void applyViewColor(View view, int resColorId, boolean isLight) {
        statusBarHelper.setViewColor(view, resColorId, isLight);
    }

    // Non-transparent colour with perceived luminance above half
    public final boolean isLightColor(int color) {
        // Uses luma weights that sum to 1, e.g. pure red gives 255*0.299/255 = 0.299 and is dark,
        // white gives 1.0 and is light, and any colour with alpha 0 is dark whatever its channels.
        return Color.alpha(color) != 0
                && (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255.0 > 0.5;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Keeps the system text-size setting from scaling this activity's text;
        // updateConfiguration changes the Resources object in place, so later calls find 1.0 and
        // skip the copy.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.fontScale = 1.0f;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public Object getSystemService(String name) {
        // On API 26 and above, each request for the window service first calls releaseWindow on
        // the WindowHelper singleton; other service names pass straight through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Context.WINDOW_SERVICE.equals(name)) {
            WindowHelper.getInstance().releaseWindow();
        }
        return super.getSystemService(name);
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        // The same flag goes both to ScreenUtil.setFullScreen and to the helper's light mode.
        ScreenUtil.setFullScreen(this, lightStatusBar);
        statusBarHelper.applyLightMode(lightStatusBar);
    }

    public void setThemeColorEnabled(boolean enabled) {
        this.themeColorEnabled = enabled;
    }

    public void applyTopBarColor() {
        if (topBarEnabled) {
            // Finds the view with id top under the content root and gives it the title background
            // colour, passing top as the name ButtonStyler receives.
            ButtonStyler.setBgColor(ViewUtil.findViewById(R.id.top, findViewById(android.R.id.content)),
                    ResUtil.getColor(this, R.color.add_title_bg), "top");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the status bar state after a configuration change delivered to this activity.
        statusBarHelper.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only on API 26 exactly, and only when OrientationUtil reports a fix is needed, logs the
        // orientation it reports before the framework's onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationUtil.isFixOrientationNeeded(this)) {
            LogUtil.log("BaseFragmentActivity",
                    "onCreate fixOrientation when Oreo, result = " + OrientationUtil.getOrientation(this));
        }
        super.onCreate(savedInstanceState);
        // Each subclass therefore starts with light status-bar mode off.
        setLightStatusBar(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: tracking first, then the title bar tint, the optional status bar colour,
        // and the helper refresh last so it sees the colours just set.
        ActivityTracker.onActivityResumed(this);
        applyTopBarColor();
        if (themeColorEnabled) {
            applyStatusBarColor(this, R.color.add_title_bg);
        }
        statusBarHelper.refresh();
    }

    @Override
    public String getPageName() {
        // Full class name, so each subclass reports its own name unless it overrides this, as
        // CancelAccountActivity does.
        return this.getClass().getName();
    }
}
