package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

import com.android.app.content.avds.view.BaseRenderView;

/** An interstitial with a upright picture. */
public class VBInterstitialRenderViewStyle1 extends BaseRenderView {

    public VBInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public VBInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int mediaHeightDp() {
        return 320;
    }
}
