/*
 * Static helpers that switch an Activity between full-screen and normal display by window and
 * decor-view flags, plus dp to pixel conversion and screen size, both delegated to DensityUtil.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lormetec.wskai.shortcut.DensityUtil;

public final class ScreenUtil {
        /**
         * 设置全屏
         *
         * @param isFull true全屏，false非全屏
         */
        public static void setFullScreen(Activity activity, boolean isFull) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int option;
            if (isFull) {
                //全屏模式
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | decorView.getSystemUiVisibility();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                //非全屏模式
                option = decorView.getSystemUiVisibility();
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Translucent status is cleared and system-bar backgrounds enabled so the window
                // paints its own status bar again.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Keeps layout-stable set but clears both fullscreen bits, so content lays out
                // below the status bar.
                option = (option | View.SYSTEM_UI_FLAG_LAYOUT_STABLE) & (~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) & (~View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            decorView.setSystemUiVisibility(option);
        }

        public static int dpToPx(Context context, float dp) {
            return DensityUtil.dpToPx(context, dp);
        }

        /** The screen's width and height in pixels as "w,h". */
        public static String getScreenSize(Context context) {
            return DensityUtil.getScreenWidth(context) + "," + DensityUtil.getScreenHeight(context);
        }
}
