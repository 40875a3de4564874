package com.android.app.content.avds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.util.GlideReflectingUtil;
import com.lormetec.wskai.R;

/**
 * A self-rendered ad: its picture (or video), title, description and a close button, built into
 * getContainer(); adjustView() then fits it. The close button also shows a splash's countdown.
 */
public class BaseRenderView extends RelativeLayout {
    protected View mRenderLayout;
    protected RenderViewCallback renderCallback;
    protected TextView closeView;

    public BaseRenderView(Context context) {
        super(context);
    }

    public BaseRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRenderCallback(RenderViewCallback callback) {
        renderCallback = callback;
    }

    public void render(RenderBean bean) {
        mRenderLayout = createRenderLayout(bean);
        getContainer().addView(mRenderLayout, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adjustView();
        if (closeView != null) {
            closeView.setOnClickListener(v -> {
                if (renderCallback != null) {
                    renderCallback.onAdClose();
                }
            });
        }
        if (renderCallback != null) {
            renderCallback.onRenderSuccess();
        }
    }

    protected View createRenderLayout(RenderBean bean) {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        closeView = new TextView(context);
        closeView.setText(R.string.ad_close);
        layout.addView(closeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(createMediaView(bean), new LinearLayout.LayoutParams(-1, ObtainData.dip2px(context, mediaHeightDp())));
        TextView title = new TextView(context);
        title.setText(bean.getTitle());
        layout.addView(title);
        TextView description = new TextView(context);
        description.setText(bean.getDescription());
        layout.addView(description);
        return layout;
    }

    /** The picture's height: landscape by default. */
    protected int mediaHeightDp() {
        return 180;
    }

    protected View createMediaView(RenderBean bean) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideReflectingUtil.setImageDrawable(getContext(), bean.getImageUrl(), image, null);
        return image;
    }

    /** An app download ad names the app, its version and developer under the ad. */
    public void renderPrivacyInfo(PrivacyInfo info) {
        if (mRenderLayout instanceof ViewGroup) {
            TextView line = new TextView(getContext());
            line.setTextSize(10);
            line.setText(info.getAppName() + " | " + info.getVersion() + " | " + info.getDeveloper());
            ((ViewGroup) mRenderLayout).addView(line);
        }
    }

    /** Shows the seconds left on the close button; true while the countdown goes on. */
    public boolean setCountDown(int seconds) {
        if (closeView != null) {
            closeView.setText(getContext().getString(R.string.ad_skip_count, Math.max(seconds, 0)));
        }
        return true;
    }

    /** Fits the rendered layout into its container. */
    public void adjustView() {
    }

    /** Where the ad's layout goes. */
    public ViewGroup getContainer() {
        return this;
    }
}
