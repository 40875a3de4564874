/*
 * Reacts to a jump click from JumpHelper. When the jump feature switch is on, ThreadUtil calls the
 * static native method 300 ms later, passing this callback and its context. The other two
 * callbacks are declared native.
 */
package com.lormetec.wskai.ui;

import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;
import com.lormetec.wskai.shortcut.JumpHelper;
import com.lormetec.wskai.util.LogUtil;

import feature.FeatureSwitch;

import java.util.List;

public class JumpClickCallback extends JumpHelper.JumpCallback {
    public final MainFragment fragment;
    public final Context context;

    public JumpClickCallback(MainFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onJumpClick() {
        LogUtil.d("MainFragment", "onJumpClick: ");
        if (FeatureSwitch.isJumpEnabled()) {
            ThreadUtil.postDelayed(() ->
                    lambda$made$0(this, context), 300L);
        }
    }

    public static native void lambda$made$0(JumpClickCallback callback, Context context);

    private native void d(Context context);

    @Override
    public native void b(List<String> pkgList);
}
