/*
 * Video interstitial render view on top of LVInterstitialRenderViewStyle1 that, as an
 * InsertViewAdapter, provides a VivoNativeAdContainer for the ad and exposes the inherited video
 * view when it is the SDK's type. getContainer creates and stores the container, so
 * getVivoRootView is null until it runs. adjustView removes the side margins of the inherited
 * mRenderLayout.
 */
package com.android.app.content.vivo.view.intersitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.render.InsertViewAdapter;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

public class VivoLVInsertView2 extends LVInterstitialRenderViewStyle1 implements InsertViewAdapter {
    public VivoLVInsertView2(Context context) {
        super(context);
    }

    public VivoLVInsertView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoLVInsertView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void adjustView() {
        // Returns early when the inherited layout is not there. The cast below requires its layout
        // params to be MarginLayoutParams.
        if(mRenderLayout == null){
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mRenderLayout.getLayoutParams();
        marginLayoutParams.leftMargin = 0;
        marginLayoutParams.rightMargin = 0;
        mRenderLayout.setLayoutParams(marginLayoutParams);
    }

    @Override
    public ViewGroup getContainer() {
        // Every call attaches one more container, and vivoContainer points only at the latest one.
        VivoNativeAdContainer mAdContainer = new VivoNativeAdContainer(getContext());
        mAdContainer.setId(ObtainData.idOfId("container_root", getContext()));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp2.leftMargin = lp2.rightMargin = ObtainData.dip2px(getContext(), 25);
        addView(mAdContainer, lp2);
        vivoContainer = mAdContainer;
        return mAdContainer;
    }

    public VivoNativeAdContainer vivoContainer;
    @Override
    public VivoNativeAdContainer getVivoRootView() {
        return vivoContainer;
    }

    @Override
    public NativeVideoView getVivoVideoView() {
        // Hands out the inherited mVideoView only when it is a NativeVideoView; a null view or any
        // other view type yields null.
        if(mVideoView instanceof NativeVideoView){
            return (NativeVideoView) mVideoView;
        }
        return null;
    }
}
