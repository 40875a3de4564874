package com.android.app.content.avds.view.interstitial.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.VideoViewProvider;

/** An interstitial with a upright video from the platform's player. */
public class VVInterstitialRenderViewStyle1 extends BaseRenderView implements IVideoView {
    protected View mVideoView;
    private VideoViewProvider provider;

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
    public void setVideoProvider(VideoViewProvider provider) {
        this.provider = provider;
    }

    @Override
    protected View createMediaView(RenderBean bean) {
        if (provider == null) {
            return super.createMediaView(bean);
        }
        mVideoView = provider.provideVideoView();
        return mVideoView;
    }

    @Override
    protected int mediaHeightDp() {
        return 320;
    }
}
