// Stand-in for the vivo ad SDK's video view (com.vivo.mobilead, not published on Maven): a frame that reports start and release.
package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.callback.MediaListener;

public class NativeVideoView extends FrameLayout {
    private MediaListener listener;
    private boolean mute;

    public NativeVideoView(Context context) {
        super(context);
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void start() {
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    public void release() {
        listener = null;
    }
}
