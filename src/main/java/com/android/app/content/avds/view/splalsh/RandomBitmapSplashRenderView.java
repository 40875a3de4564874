package com.android.app.content.avds.view.splalsh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.util.GlideReflectingUtil;

import java.util.Random;

/**
 * A picture splash in one of several layouts (by name), picked at random for each render. A layout
 * has render_image, render_title, render_desc, render_close, render_hot and render_shake.
 */
public class RandomBitmapSplashRenderView extends BaseBitmapSplashRenderView {
    private String[] layouts;

    public RandomBitmapSplashRenderView(Context context) {
        super(context);
    }

    public void setLayout(String... names) {
        layouts = names;
    }

    @Override
    protected View createRenderLayout(RenderBean bean) {
        Context context = getContext();
        String name = layouts[new Random().nextInt(layouts.length)];
        View layout = LayoutInflater.from(context).inflate(ObtainData.idOfLayout(name, context), getContainer(), false);
        GlideReflectingUtil.setImageDrawable(context, bean.getImageUrl(),
                (ImageView) layout.findViewById(ObtainData.idOfId("render_image", context)), null);
        ((TextView) layout.findViewById(ObtainData.idOfId("render_title", context))).setText(bean.getTitle());
        ((TextView) layout.findViewById(ObtainData.idOfId("render_desc", context))).setText(bean.getDescription());
        closeView = layout.findViewById(ObtainData.idOfId("render_close", context));
        hotClickView = layout.findViewById(ObtainData.idOfId("render_hot", context));
        shakeView = layout.findViewById(ObtainData.idOfId("render_shake", context));
        return layout;
    }
}
