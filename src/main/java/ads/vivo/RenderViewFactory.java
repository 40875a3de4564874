/*
 * Builds render views and render beans for native and splash ads from the ad SDK. getRenderType
 * turns an SDK ad's material mode into a small type code, and toRenderBean stores that code along
 * with the ad's title, description, icon, first image URL and the ad object itself.
 * createRenderView or createSplashView then picks a view class from the bean's type. Type codes
 * outside the switch cases produce a null view, so callers must check the result.
 */
package ads.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.splalsh.RandomBitmapSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.vivo.view.intersitial.bitmap.VivoLBInsertView2;
import com.android.app.content.vivo.view.intersitial.bitmap.VivoVBInsertView1;
import com.android.app.content.vivo.view.intersitial.video.VivoLVInsertView2;
import com.android.app.content.vivo.view.intersitial.video.VivoVVInsertView1;
import com.android.app.content.vivo.view.splash.VivoRandomBitmapSplashView;
import com.android.app.content.vivo.view.splash.VivoVBSplashRenderView;
import com.vivo.mobilead.unified.vnative.VNativeAd;

public class RenderViewFactory {

    /**
     * Types 1 to 4 each map to one interstitial view. Any other type returns null, including the 0
     * that getRenderType gives for an unmatched material mode.
     */
    public static BaseRenderView createRenderView(Context context, RenderBean renderBean) {
        switch (renderBean.getType()) {
            case 1:
                return new VivoLBInsertView2(context);
            case 2:
                return new VivoVBInsertView1(context);
            case 3:
                return new VivoLVInsertView2(context);
            case 4:
                return new VivoVVInsertView1(context);
        }
        return null;
    }

    /**
     * In the splash path, type 1 gets the view built with three layouts and type 2 a single splash
     * view. Every other type returns null.
     */
    public static BaseRenderView createSplashView(Context context, RenderBean renderBean) {
        switch (renderBean.getType()) {
            case 1:
                return createRandomBitmapSplashView(context);
            case 2:
                return new VivoVBSplashRenderView(context);
        }
        return null;
    }

    // Maps the ad's material mode to the render type used by createRenderView
    public static int getRenderType(VNativeAd vNativeAd) {
        AvdLogUtil.logd("GdtUtils", "getRenderType: height=" + vNativeAd.getImgDimensions()[0] + ", width=" + vNativeAd.getImgDimensions()[1] + ", " + vNativeAd.getMaterialMode());
        // Worked example: material mode 4 gives type 3, which createRenderView turns into
        // VivoLVInsertView2. Mode 2 gives 1, mode 6 gives 2 and mode 5 gives 4.
        switch (vNativeAd.getMaterialMode()) {
            case 2:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 2;
        }
        return 0;
    }

    public static BaseRenderView createRandomBitmapSplashView(Context context) {
        RandomBitmapSplashRenderView randomBitmapSplashRenderView = new VivoRandomBitmapSplashView(context);
        // The view is set up with three layout names before it is returned, so callers get it
        // ready to render.
        randomBitmapSplashRenderView.setLayout("layout_common_render_splash", "layout_common_render_splash_2", "layout_common_render_splash_3");
        return randomBitmapSplashRenderView;
    }

    public static RenderBean toRenderBean(VNativeAd vNativeAd) {
        RenderBean renderBean = new RenderBean();
        renderBean.setType(getRenderType(vNativeAd));
        String str = null;
        // TextUtils.isEmpty(null) is true, so this branch always runs. The image URL is the ad's
        // first image URL when the list is non-empty, and null otherwise.
        if (TextUtils.isEmpty((CharSequence) null)) {
            if (vNativeAd.getImgUrl() != null && !vNativeAd.getImgUrl().isEmpty()) {
                str = vNativeAd.getImgUrl().get(0);
            }
        } else {
            str = null;
        }
        renderBean.setImageUrl(str);
        renderBean.setTitle(vNativeAd.getTitle());
        renderBean.setDescription(vNativeAd.getDesc());
        renderBean.setAdIconUrl(vNativeAd.getIconUrl());
        boolean isApp = false;
        // Only ad type 2 marks the bean as an app ad. Every other value leaves the flag false.
        if (vNativeAd.getAdType() == 2) {
            isApp = true;
        }
        renderBean.setApp(isApp);
        // The SDK ad is kept on the bean so later rendering and reporting can reach the original
        // object.
        renderBean.setOriginData(vNativeAd);
        return renderBean;
    }
}
