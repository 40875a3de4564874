package com.android.app.content.avds.view;

/** Told what a self-rendered ad view does. */
public interface RenderViewCallback {
    void onRenderSuccess();

    void onAdClose();

    void onAdClick(boolean byClose);

    void onAdError(String msg);
}
