/*
 * Interstitial render view built on VBInterstitialRenderViewStyle1 that, through
 * InsertViewAdapter, gives the ad a VivoNativeAdContainer to bind into. getContainer creates, adds
 * and remembers that container, which getVivoRootView later returns; before that call it returns
 * null. adjustView strips the left and right margins from the inherited mRenderLayout, and no
 * video view is offered.
 */
package com.android.app.content.vivo.view.intersitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ads.render.InsertViewAdapter;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

public class VivoVBInsertView1 extends VBInterstitialRenderViewStyle1 implements InsertViewAdapter{
    public VivoVBInsertView1(Context context) {
        super(context);
    }

    public VivoVBInsertView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoVBInsertView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void adjustView() {
        // Skips the adjustment when the inherited layout is absent. The cast that follows requires
        // MarginLayoutParams on that layout.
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
        // A new container is added on every call, and the field keeps only the most recent one.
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
        // No video view belongs to this layout, so the result is always null.
        return null;
    }
}
