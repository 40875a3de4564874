package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;

/** An interstitial with an upright video from the platform's player: the landscape one, taller. */
public class VVInterstitialRenderViewStyle1 extends LVInterstitialRenderViewStyle1 {

    public VVInterstitialRenderViewStyle1(Context context) {
        super(context);
    }

    public VVInterstitialRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VVInterstitialRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int mediaHeightDp() {
        return 320;
    }
}
