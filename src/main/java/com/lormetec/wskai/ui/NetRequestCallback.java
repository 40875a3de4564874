/*
 * Keeps a fragment and an isRefresh flag for a network callback whose success and failure handlers
 * are both declared native.
 */
package com.lormetec.wskai.ui;

import com.galtenor.kxqp.util.OkNetUtil;

public class NetRequestCallback implements OkNetUtil.Callback {
    public final MainFragment fragment;
    public final boolean isRefresh;

    public NetRequestCallback(MainFragment fragment, boolean isRefresh) {
        this.fragment = fragment;
        this.isRefresh = isRefresh;
    }

    @Override
    public native void onFailed(String msg);

    @Override
    public native void onSuccess(String msg);
}
