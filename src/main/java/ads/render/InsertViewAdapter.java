package ads.render;

import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

/** A render view a vivo native ad is registered on: its root container and its video, if any. */
public interface InsertViewAdapter {
    VivoNativeAdContainer getVivoRootView();

    NativeVideoView getVivoVideoView();
}
