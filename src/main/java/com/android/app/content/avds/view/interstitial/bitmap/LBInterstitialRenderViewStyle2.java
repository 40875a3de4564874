package com.android.app.content.avds.view.interstitial.bitmap;

import android.content.Context;
import android.util.AttributeSet;

import com.android.app.content.avds.view.BaseRenderView;

/** An interstitial with a landscape picture. */
public class LBInterstitialRenderViewStyle2 extends BaseRenderView {

    public LBInterstitialRenderViewStyle2(Context context) {
        super(context);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBInterstitialRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
