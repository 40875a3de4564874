package com.android.app.content.avds.view;

/** A render view that shows a video from the platform's player. */
public interface IVideoView {
    void setVideoProvider(VideoViewProvider provider);
}
