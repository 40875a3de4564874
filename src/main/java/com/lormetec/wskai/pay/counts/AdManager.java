package com.lormetec.wskai.pay.counts;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormetec.wskai.R;
import com.lormetec.wskai.shortcut.AppInfo;
import com.lormetec.wskai.shortcut.VipUtil;
import com.lormetec.wskai.util.LogUtil;

/**
 * Counts the taps on the home grid that ads are paced by, and shows the preview of a starting
 * app over its cell: set up with the setters, then show. Members get no ads.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private int clickCount;
    private AppInfo item;
    private boolean showing;
    private boolean selected;
    private boolean hasFooter;
    private boolean fallback;
    private View anchorView;
    private PopupWindow popup;
    private boolean autoDismiss = true;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void recordClick(View view) {
        clickCount++;
        LogUtil.d("AdManager", "recordClick: " + clickCount + ", " + view);
    }

    public boolean isEnabled(Context context) {
        return !VipUtil.isVip(context);
    }

    /** Whether an ad is loaded; this build has no ad platform to load one from. */
    public boolean isReady() {
        return false;
    }

    public boolean isReady(Context context) {
        return isReady() && isEnabled(context);
    }

    public boolean isShowing() {
        return showing;
    }

    public AdManager setItem(AppInfo item) {
        this.item = item;
        return this;
    }

    public AdManager setShowing(boolean showing) {
        this.showing = showing;
        return this;
    }

    public AdManager setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public AdManager setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        return this;
    }

    public AdManager setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /** With auto-dismiss a tap outside the preview closes it. */
    public AdManager setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        if (popup != null) {
            popup.setOutsideTouchable(autoDismiss);
        }
        return this;
    }

    /** With fallback the preview shows the app itself when no ad is there. */
    public AdManager setFallback(boolean fallback) {
        this.fallback = fallback;
        return this;
    }

    /** Puts the showing state in force: a preview no longer showing is closed. */
    public void apply() {
        if (!showing) {
            dismiss();
        }
    }

    public void show(View anchor) {
        anchorView = anchor;
        show(anchor.getContext(), fallback);
    }

    /** Shows the preview of the item over the anchor; without an anchor on screen nothing shows. */
    public void show(Context context, boolean withFallback) {
        dismiss();
        if (item == null || anchorView == null || anchorView.getWindowToken() == null) {
            showing = false;
            return;
        }
        TextView text = new TextView(context);
        text.setText(context.getString(R.string.app_starting, item.getLabel()));
        text.setGravity(Gravity.CENTER);
        text.setSelected(selected);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(autoDismiss);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showing = false;
            }
        });
        popup.showAsDropDown(anchorView, 0, hasFooter ? -anchorView.getHeight() : 0);
        showing = true;
        LogUtil.d("AdManager", "show: " + item.getPackageName() + ", fallback=" + withFallback);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
        showing = false;
    }
}
