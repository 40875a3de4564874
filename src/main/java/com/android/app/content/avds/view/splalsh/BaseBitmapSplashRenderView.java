package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.view.View;

import com.android.app.content.avds.view.BaseRenderView;

/** A picture splash with a "hot" click button and a shake hint, both hidden until asked for. */
public class BaseBitmapSplashRenderView extends BaseRenderView {
    protected View hotClickView;
    protected View shakeView;

    public BaseBitmapSplashRenderView(Context context) {
        super(context);
    }

    public void showHotShake(boolean hot, boolean shake) {
        if (hotClickView != null) {
            hotClickView.setVisibility(hot ? View.VISIBLE : View.GONE);
        }
        if (shakeView != null) {
            shakeView.setVisibility(shake ? View.VISIBLE : View.GONE);
        }
    }

    public View getHotClickView() {
        return hotClickView;
    }
}
