package com.android.app.content.avds.view;

import android.view.View;

/** Gives a video ad view the platform's player and its aspect (width:height). */
public interface VideoViewProvider {
    View provideVideoView();

    int getVideoWidth();

    int getVideoHeight();
}
