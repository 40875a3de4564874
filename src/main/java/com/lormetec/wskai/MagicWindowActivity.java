/*
 * Hosts a window whose background, system bar colours and bar icon shading follow the current day
 * or night mode, and reapplies them on each configuration change. The lifecycle callbacks only
 * log, apart from onCreate, which also notifies an optional static listener. On Oplus foldables
 * and tablets, gaining top-resumed focus usually finishes the activity. A static timestamp shared
 * by all instances limits these finishes to one per second.
 */
package com.lormetec.wskai;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elvishew.xlog.XLog;
import com.lormetec.wskai.R;
import com.galtenor.kxqp.ProcessLabel;
import com.galtenor.kxqp.device.FakeDeviceManager;

import java.lang.reflect.Method;


public class MagicWindowActivity extends Activity {
    public static final String TAG = "MagicWindowActivity";

    /**
     * Static, so every instance shares it and it outlives them; null means no page events are
     * sent.
     */
    public static ScreenEventListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        XLog.tag(TAG).i("onCreate: " + ProcessLabel.current());
        super.onCreate(savedInstanceState);
        if (listener != null) {
            listener.onPageEvent("分屏页", "onCreate");
        }
        // Runs before setContentView, so the container lookup at the end of applyWindowStyle finds
        // nothing here and only the window and bars are styled.
        applyWindowStyle(getResources().getConfiguration());
        setContentView(R.layout.activity_magic);
    }

    public final void applyWindowStyle(Configuration config) {
        // Masks uiMode to the night bits; only UI_MODE_NIGHT_YES counts as night, so an undefined
        // mode is treated as day.
        int nightModeFlags = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isNight = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        int bgColor = getResources().getColor(R.color.magic_window_background);

        Window window = getWindow();

        // 清除 FLAG_TRANSLUCENT_STATUS（透明状态栏），由窗口自行绘制系统栏背景
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 全局背景色
        window.setBackgroundDrawableResource(R.color.magic_window_background);

        // 状态栏设为透明
        window.setStatusBarColor(Color.TRANSPARENT);

        // 导航栏颜色设置
        window.setNavigationBarColor(bgColor);

        View decorView = window.getDecorView();
        int uiFlags = decorView.getSystemUiVisibility();

        // 🚩 保持布局不被遮挡
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // 布局占据状态栏空间但不覆盖

        // 浅色/深色模式适配状态栏图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isNight) {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }

        // Android 8.0+ 适配导航栏图标颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isNight) {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }

        decorView.setSystemUiVisibility(uiFlags);

        // 设置根布局背景色
        View rootView = findViewById(R.id.container);
        // Null when called from onCreate before the layout is inflated; on later configuration
        // changes the container exists and gets the background colour.
        if (rootView != null) {
            rootView.setBackgroundColor(bgColor);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 动态切换 UI
        applyWindowStyle(newConfig);
        XLog.tag(TAG).i("onConfigurationChanged: " + newConfig);
    }


    @Override
    public void onBackPressed() {
        XLog.tag(TAG).i("onBackPressed:");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        XLog.tag(TAG).i("onDestroy: " + ProcessLabel.current());
        super.onDestroy();
    }

    @Override
    public void onStart() {
        XLog.tag(TAG).i("onStart:");
        super.onStart();
    }

    @Override
    public void onResume() {
            XLog.tag(TAG).i("onResume:");
        super.onResume();
    }

    @Override
    public void onPause() {
          XLog.tag(TAG).i("onPause:");
        super.onPause();
    }

    @Override
    public void onStop() {
            XLog.tag(TAG).i("onStop:");
        super.onStop();
    }


    @Override
    public void finish() {
        XLog.tag(TAG).i("finish");
        super.finish();
    }


    /**
     * Elapsed realtime of the last finish triggered by top-resume, or 0 after a reset; it is
     * static, so instances share it.
     */
    public static long lastTopResumeTime = 0;

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        XLog.tag(TAG).i("onTopResumedActivityChanged: isOPPOFold = " + isOplusFoldDevice() + ", isTopResumedActivity = " + isTopResumedActivity);
        if (isOplusFoldDevice()) {
            if (isTopResumedActivity) {
                //看看是否有全局机制状态切换
                boolean hasGlobalTopResume = FakeDeviceManager.getInstance().hasGlobalTopResume();
                // The difference is absolute, so with a reset value of 0 it equals the whole time
                // since boot and almost always exceeds one second.
                long diffTime = Math.abs(SystemClock.elapsedRealtime() - lastTopResumeTime);
                XLog.tag(TAG).i("onTopResumedActivityChanged: hasGlobalTopResume = " + hasGlobalTopResume + ", diffTime = " + (diffTime));
                // 距上次关闭超过 1 秒才再次关闭页面
                if (!hasGlobalTopResume && diffTime > 1000) {
                    // Example: finishing at 5000 ms records 5000; regaining focus at 5400 gives
                    // 400, so the page stays and the value resets to 0, which lets the next focus
                    // gain finish it.
                    lastTopResumeTime = SystemClock.elapsedRealtime();
                    finish();
                } else {
                    //重置
                    lastTopResumeTime = 0;
                }
            } else {
                // Losing top-resumed focus also resets the throttle, so the next focus gain is
                // compared against 0.
                lastTopResumeTime = 0;
            }
        }
    }

    /**
     * Returns true for a foldable or a tablet by querying the Oplus feature manager through
     * reflection. If that class is absent or any reflective call fails, the exception is printed
     * and both flags stay false.
     */
    public static boolean isOplusFoldDevice() {
        boolean isOPPOFold = false;
        boolean isOplusTablet = false;
        try {
            Class<?> clazz = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstance = clazz.getMethod("getInstance");
            Object instance = getInstance.invoke(null);


            // 获取当前设备所支持的特性
            Method hasFeature = clazz.getDeclaredMethod("hasFeature", String.class);

            // 判断是否为可折叠设备
            Object resultfold = hasFeature.invoke(instance, "oplus.hardware.type.fold");
            if (resultfold instanceof Boolean) {
                isOPPOFold = (boolean) resultfold;
            } else {
                isOPPOFold = false;
            }

            // 判断是否为平板设备
            Object resultTablet = hasFeature.invoke(instance, "oplus.hardware.type.tablet");

            if (resultTablet instanceof Boolean) {
                isOplusTablet = (boolean) resultTablet;
            } else {
                isOplusTablet = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isOPPOFold || isOplusTablet) {
            return true;
        }
        return false;
    }


    public static void setListener(ScreenEventListener listener) {
        MagicWindowActivity.listener = listener;
    }
    /**
     * Receives a page name and a lifecycle method name; only onCreate reports through it here.
     */
    public interface ScreenEventListener{
        void onPageEvent(String type,String method);
    }

}
