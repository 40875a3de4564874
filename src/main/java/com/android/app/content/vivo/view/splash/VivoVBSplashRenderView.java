package com.android.app.content.vivo.view.splash;

import android.content.Context;
import android.view.ViewGroup;

import ads.render.InsertViewAdapter;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.BaseRenderView;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

/** The vivo upright-picture splash: its content sits in a VivoNativeAdContainer filling the view. */
public class VivoVBSplashRenderView extends BaseRenderView implements InsertViewAdapter {
    private VivoNativeAdContainer vivoContainer;

    public VivoVBSplashRenderView(Context context) {
        super(context);
    }

    @Override
    public ViewGroup getContainer() {
        if (vivoContainer == null) {
            vivoContainer = new VivoNativeAdContainer(getContext());
            vivoContainer.setId(ObtainData.idOfId("container_root", getContext()));
            addView(vivoContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return vivoContainer;
    }

    @Override
    public VivoNativeAdContainer getVivoRootView() {
        return vivoContainer;
    }

    @Override
    public NativeVideoView getVivoVideoView() {
        return null;
    }

    @Override
    protected int mediaHeightDp() {
        return 320;
    }
}
